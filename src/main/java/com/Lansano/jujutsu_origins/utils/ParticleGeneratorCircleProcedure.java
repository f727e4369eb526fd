package com.Lansano.jujutsu_origins.utils;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Sends a flat ring of particles, one per equal step around the circle. The ring is an ellipse
 * with radius radiusA across and radiusB along the yaw's facing, centred on a point drawn anew for
 * each particle inside the box [minX..maxX] x [minY..maxY] x [minZ..maxZ]. Each particle flies
 * outward at speed and rises at riseSpeed. The particle is named by its registry id (for example
 * "minecraft:cloud"); an unknown id or a client level sends nothing.
 */
public class ParticleGeneratorCircleProcedure {

    public static void execute(LevelAccessor world, double amount, double riseSpeed, double radiusA, double radiusB,
                               double speed, double minX, double maxX, double minY, double maxY, float yaw,
                               double minZ, double maxZ, String particle) {
        if (!(world instanceof ServerLevel sl) || particle == null) return;
        int count = (int) Math.round(amount);
        if (count <= 0) return;

        ParticleOptions options;
        try {
            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation(particle));
            // Only simple particle types carry no extra data and can be sent by id alone.
            if (!(type instanceof ParticleOptions o)) return;
            options = o;
        } catch (Exception e) {
            return;
        }

        // Facing (-sin, cos) and its side (cos, sin), as for an entity's yaw in degrees.
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        double sx = Math.cos(rad), sz = Math.sin(rad);
        RandomSource random = sl.m_213780_();
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0 * i / count;
            double across = Math.cos(angle), along = Math.sin(angle);
            double ox = sx * across * radiusA + fx * along * radiusB;
            double oz = sz * across * radiusA + fz * along * radiusB;
            double cx = minX + (maxX - minX) * random.m_188501_();
            double cy = minY + (maxY - minY) * random.m_188501_();
            double cz = minZ + (maxZ - minZ) * random.m_188501_();
            // outward direction of this step, the unit circle turned by the yaw
            double dx = sx * across + fx * along, dz = sz * across + fz * along;
            // A count of 0 makes the three offsets the particle's velocity.
            sl.m_8767_(options, cx + ox, cy, cz + oz, 0, dx * speed, riseSpeed, dz * speed, 1.0);
        }
    }
}
