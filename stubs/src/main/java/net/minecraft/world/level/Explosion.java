// Stand-in for Minecraft's Explosion: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

// An explosion is only recorded; it breaks nothing and hurts no one.
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Level level() {
        return level;
    }

    public Entity source() {
        return source;
    }

    public Vec3 center() {
        return center;
    }

    public float radius() {
        return radius;
    }

    @Override
    public String toString() {
        return "Explosion[" + center + ", radius " + radius + "]";
    }
}
