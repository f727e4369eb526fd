/*
 * Draws one frame of the simple domain's particle cylinder around (x, y, z). It makes three evenly
 * spaced layers of 24 randomly placed particles each, at a radius that eases out from 0.3 toward 4
 * or 6 blocks over the first 20 ticks of the stored tick counter. The world-wide particle colour
 * is switched to the domain blue and synced, used for spawning, then put back and synced again, so
 * later particle users see the earlier colour.
 */
package com.Lansano.jujutsu_origins.procedures;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables.MapVariables;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class MiwaSimpleDomainActivateProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;

        // This procedure only reads the counter and never advances it, so the radius grows only if
        // something else increments Simple_dm_tick.
        int tick = (int) entity.getPersistentData().m_128459_("Simple_dm_tick");
        // 4-block base radius; skill 3105 widens it to 6
        double maxRadius = (entity.getPersistentData().m_128459_("skill") == 3105) ? 6.0 : 4.0;
        double progress = Math.min(1.0, tick / 20.0);
        // Sine ease-out. At tick 10 the raw progress is 0.5, which becomes sin(π/4) ≈ 0.707, so a
        // 6-block domain draws at 0.3 + 5.7 × 0.707 ≈ 4.33. From tick 20 on, the progress stays at
        // 1.
        progress = Math.sin((progress * Math.PI) / 2);
        double currentRadius = 0.3 + (maxRadius - 0.3) * progress;
        double height = entity.m_20206_();

        // --- Store default particle colors ---
        double default_R = MapVariables.get(world).ParticleR;
        double default_G = MapVariables.get(world).ParticleG;
        double default_B = MapVariables.get(world).ParticleB;

        // --- Set Simple Domain color (#5697CE) ---
        MapVariables.get(world).ParticleR = 86;
        MapVariables.get(world).syncData(world);
        MapVariables.get(world).ParticleG = 151;
        MapVariables.get(world).syncData(world);
        MapVariables.get(world).ParticleB = 206;
        MapVariables.get(world).syncData(world);

        // --- 3-layered cylinder particles ---
        int particlesPerLayer = 24;
        int layers = 3;

        for (int layer = 0; layer < layers; layer++) {
            // Calculate height position for this layer (evenly spaced)
            double y_offset = (layer + 0.5) * height / layers;

            for (int i = 0; i < particlesPerLayer; i++) {
                // Random angle for each particle
                double angle = Math.toRadians(Math.random() * 360);

                // Add slight randomness to radius for depth effect
                double r = currentRadius + (Math.random() - 0.5) * 0.5;

                // Calculate particle position
                double px = x + Math.sin(angle) * r;
                double pz = z + Math.cos(angle) * r;

                // Spawn particle at calculated position
                if (world instanceof ServerLevel server) {
                    server.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(), px, y + y_offset, pz, 1, 0.05,
                            0.05, 0.05, 0);
                }
            }
        }

        // --- Restore default particle colors ---
        MapVariables.get(world).ParticleR = default_R;
        MapVariables.get(world).syncData(world);
        MapVariables.get(world).ParticleG = default_G;
        MapVariables.get(world).syncData(world);
        MapVariables.get(world).ParticleB = default_B;
        MapVariables.get(world).syncData(world);
    }
}
