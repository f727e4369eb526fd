// Stand-in for Minecraft's EntityDimensions: only the members this mod calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    final float width;
    final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static EntityDimensions m_20395_(float width, float height) {
        return new EntityDimensions(width, height);
    }

    public EntityDimensions m_20388_(float factor) {
        // Always a new scaled size, where the game returns a fixed size unchanged.
        return new EntityDimensions(width * factor, height * factor);
    }

    @Override
    public String toString() {
        return "EntityDimensions w=" + width + ", h=" + height;
    }
}
