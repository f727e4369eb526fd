// Stand-in for Minecraft's SynchedEntityData: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    // Ids are unique across all classes, so an accessor never clashes with one of a superclass.
    private static int nextId;

    private final Entity entity;
    private final Map<Integer, Object> values = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        synchronized (SynchedEntityData.class) {
            return new EntityDataAccessor<>(nextId++, serializer);
        }
    }

    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        if (values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
        }
        values.put(accessor.id(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        }
        return (T) values.get(accessor.id());
    }

    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        if (!values.containsKey(accessor.id())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        }
        values.put(accessor.id(), value);
    }

    // Every defined value by accessor id, e.g. for copying to a client-side twin.
    public Map<Integer, Object> valuesById() {
        return values;
    }
}
