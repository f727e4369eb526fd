// Stand-in for Minecraft's EntityDataAccessor: only the members this mod calls.
package net.minecraft.network.syncher;

/**
 * Accessors equal each other by id alone, ignoring the serializer, as in Minecraft.
 */
public class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    public EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int id() {
        return id;
    }

    public EntityDataSerializer<T> serializer() {
        return serializer;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EntityDataAccessor<?> other && other.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
