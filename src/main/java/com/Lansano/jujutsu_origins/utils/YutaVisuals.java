/*
 * Server-side particle and sound effects for two moments: a charge-up animation driven by a
 * per-entity tick counter, and a one-shot burst at a given point. spawnChargeVisuals reads the
 * counter from the entity's persistent NBT on each call and picks sounds, rings, spirals and
 * sparks by its value, so calling it once per tick with a rising counter plays the sequence in
 * order. Rings go through generateRingParticles, which places evenly spaced points and hands each
 * one to spawnParticle to turn a type string into a particle.
 */
package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

public final class YutaVisuals {

    private YutaVisuals() {}

    public static void spawnChargeVisuals(LevelAccessor world, Entity entity) {
        // Both guards return quietly: a non-living entity or a level that isn't a ServerLevel gets
        // no effects, so a client-side call does nothing.
        if (!(entity instanceof LivingEntity living)) return;
        if (!(world instanceof ServerLevel server)) return;

        // Every effect below is placed relative to these coordinates, and the yaw sets the
        // starting angle of the rings.
        double x = living.m_20185_();
        double y = living.m_20186_();
        double z = living.m_20189_();
        float yaw = living.m_146908_();

        // Lee el contador del NBT
        int tick = (int) entity.getPersistentData().m_128459_("yuta_charged_cnt1");

        // ===== SONIDOS PROGRESIVOS DURANTE LA CARGA =====

        // Inicio de carga - Sonido bajo de energía
        if (tick == 1) {
            // The counter is stored as a double and truncated to int, and this method only reads
            // it. Each sound fires on the call where the value is exactly 1, 3, 6 or 8, so a
            // skipped value skips its sound and a repeated value repeats it.
            server.m_6263_(null, x, y, z,
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen:low_sound")),
                    SoundSource.PLAYERS, 1.2f, 1.0f);
        }

        // A mitad de carga - Sonido de chispas (tick 3)
        if (tick == 3) {
            server.m_6263_(null, x, y, z,
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen:electric_1")),
                    SoundSource.PLAYERS, 1.5f, 0.9f);
        }

        // Casi lista - Sonido más intenso (tick 6)
        if (tick == 6) {
            server.m_6263_(null, x, y, z,
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen:low_sound")),
                    SoundSource.PLAYERS, 2.0f, 0.7f);
            // The id has no namespace, so ResourceLocation resolves it under minecraft; this
            // second sound layers on the first in the same tick.
            server.m_6263_(null, x, y, z,
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.explode")),
                    SoundSource.PLAYERS, 1.8f, 1.0f);
        }

        // Sonido de tensión (tick 8)
        if (tick == 8) {
            server.m_6263_(null, x, y, z,
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen:electric_1")),
                    SoundSource.PLAYERS, 2.0f, 0.8f);
        }

        // ===== ALTERACIONES VISUALES PROGRESIVAS =====

        // Cada 2 ticks: orbe brillante en posición aleatoria
        if (tick % 2 == 0) {
            // Even ticks only; the offsets scatter one particle within ±0.25 horizontally and
            // 0.8–1.3 above the feet.
            server.m_8767_(ParticleTypes.f_175827_, // Glow particles
                    x + (Math.random() - 0.5) * 0.5,
                    y + 0.8 + Math.random() * 0.5,
                    z + (Math.random() - 0.5) * 0.5,
                    1, 0, 0, 0, 0);
        }

        // Anillos de energía que crecen con la carga
        int ringCount = Math.min(2, 1 + tick / 4); // Máximo 2 anillos

        // ringCount is 1 for ticks 0–3 and 2 from tick 4 on, e.g. tick 6 gives min(2, 1 + 1) = 2.
        for (int ring = 0; ring < ringCount; ring++) {
            // Each ring widens by 0.04 per tick; at tick 6 ring 0 is 0.64 and ring 1 is 0.4 + 0.6
            // + 0.24 = 1.24 with 10 points.
            double radius = 0.4 + (ring * 0.6) + (tick * 0.04);
            int points = 8 + (ring * 2); // Más puntos en anillos exteriores
            // The offset is in degrees and is converted in generateRingParticles, so the rings
            // turn 5° per tick and ring 1 sits 20° ahead of ring 0.
            float angleOffset = yaw + (tick * 5) + (ring * 20);

            generateRingParticles(server, x, y + 0.8, z,
                    points, radius, 0.02,
                    angleOffset,
                    "cursedenergy");

            // Anillo exterior: destellos adicionales cada 2 ticks
            if (ring == 1 && tick % 2 == 0) {
                // Reached only once two rings exist (tick 4 or more) and only on even ticks: half
                // as many points, 0.3 further out and turned 15° more; at tick 6 that is 5 points
                // at radius 1.54.
                generateRingParticles(server, x, y + 0.8, z,
                        points / 2, radius + 0.3, 0.04,
                        angleOffset + 15.0f,
                        "firework");
            }
        }

        // 4. Cada 2 ticks: Partículas espirales
        if (tick % 2 == 0) {
            // Three particles stacked 0.5 apart, starting 0.3 up and rising 0.03 per tick; the
            // angle is in radians and the radius swings between 0.1 and 0.3 with the sine term.
            for (int i = 0; i < 3; i++) {
                double spiralY = 0.3 + (i * 0.5) + (tick * 0.03);
                double spiralAngle = tick * 0.5 + i * 1.2;
                double spiralRadius = 0.2 + Math.sin(tick * 0.1 + i) * 0.1;

                server.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get(),
                        x + Math.cos(spiralAngle) * spiralRadius,
                        y + spiralY,
                        z + Math.sin(spiralAngle) * spiralRadius,
                        1, 0.02, 0.02, 0.02, 0);
            }
        }

        // 5. Cada 2 ticks: Chispas eléctricas, más numerosas a medida que se carga
        if (tick % 2 == 0) {
            // Spark count grows by one every 3 ticks and caps at 4: ticks 0 and 2 give 1, 4 gives
            // 2, 6 and 8 give 3, and 10 onward gives 4. Their reach also widens, up to 1.0 + tick
            // × 0.05.
            int sparkCount = Math.min(4, 1 + tick / 3);
            for (int i = 0; i < sparkCount; i++) {
                double sparkAngle = Math.random() * Math.PI * 2;
                double sparkDist = 0.2 + Math.random() * (0.8 + tick * 0.05);

                server.m_8767_(ParticleTypes.f_123815_,
                        x + Math.cos(sparkAngle) * sparkDist,
                        y + 0.1,
                        z + Math.sin(sparkAngle) * sparkDist,
                        1, 0, 0.02, 0, 0);
            }
        }

        // 6. EXPLOSIÓN DE PARTÍCULAS ANTES DE LA EXPLOSIÓN FINAL
        if (tick >= 7 && tick % 3 == 0) {
            // Only multiples of 3 from 9 up pass both tests (9, 12, 15, …), so ticks 7 and 8 add
            // nothing here.
            server.m_8767_(ParticleTypes.f_123747_,
                    x, y + 1.0, z,
                    1, 0, 0, 0, 0);

            // Partículas expulsadas desde el centro hacia afuera
            for (int i = 0; i < 4; i++) {
                double sourceAngle = Math.random() * Math.PI * 2;
                double speed = 0.3 + Math.random() * 0.3;

                // The horizontal values point along a random angle with length 0.3–0.6, and the
                // vertical value is 0.1–0.3.
                double vx = Math.cos(sourceAngle) * speed;
                double vz = Math.sin(sourceAngle) * speed;

                server.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get(),
                        x,
                        y + 0.5,
                        z,
                        1, vx, 0.1 + Math.random() * 0.2, vz, 0);
            }
        }
    }

    // ===== RÁFAGA DE SALTO FUERTE =====
    public static void spawnStrongJumpBurst(ServerLevel server, double x, double y, double z) {
        // Fetched once and reused by the dome and ring loops. With a count of 0, sendParticles
        // treats the three offsets as a direction multiplied by the final speed argument, which
        // gives those particles their outward motion.
        ParticleOptions pinkParticle = JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get();

        // 1. Explosión central
        server.m_8767_(ParticleTypes.f_123747_, x, y + 0.1, z, 1, 0, 0, 0, 0);

        // 2. Nube de partículas en cúpula hacia arriba y fuera
        for (int i = 0; i < 24; i++) {
            double angle = Math.random() * Math.PI * 2;
            double speed = 0.2 + Math.random() * 0.8;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            // Dome directions reach 0.2–1.0 outward and 0.4–1.6 upward before the 0.2 speed factor
            // scales them.
            double vy = 0.4 + Math.random() * 1.2;

            server.m_8767_(pinkParticle,
                    x, y + 0.1, z,
                    0, vx, vy, vz, 0.2);
        }

        // 3. Anillo exterior en el suelo (onda expansiva)
        for (int i = 0; i < 20; i++) {
            // 20 points 18° apart on a radius of 0.3, each pushed straight outward at 0.4 with a
            // speed factor of 1.
            double angle = (Math.PI * 2) * i / 20;
            double ring = 0.3;

            server.m_8767_(pinkParticle,
                    x + Math.cos(angle) * ring,
                    y + 0.1,
                    z + Math.sin(angle) * ring,
                    0, Math.cos(angle) * 0.4, 0.02, Math.sin(angle) * 0.4, 1);
        }

        // 4. Chispas eléctricas dispersas
        for (int i = 0; i < 10; i++) {
            double angle = Math.random() * Math.PI * 2;
            double speed = 0.3 + Math.random() * 0.5;

            // The count is 0 again, so each spark starts 0.3 out and flies outward at 0.3–0.8 and
            // upward at 0.3–0.6.
            server.m_8767_(ParticleTypes.f_123815_,
                    x + Math.cos(angle) * 0.3,
                    y + 0.2,
                    z + Math.sin(angle) * 0.3,
                    0, Math.cos(angle) * speed, 0.3 + Math.random() * 0.3, Math.sin(angle) * speed, 1);
        }

        // 5. Humo en la base
        for (int i = 0; i < 8; i++) {
            double angle = Math.random() * Math.PI * 2;
            double dist = Math.random() * 0.5;

            server.m_8767_(ParticleTypes.f_123777_,
                    x + Math.cos(angle) * dist,
                    y + 0.1,
                    z + Math.sin(angle) * dist,
                    1, (Math.random() - 0.5) * 0.1, 0.15, (Math.random() - 0.5) * 0.1, 0);
        }

        // 6. Sonido de destello (sin loop)
        server.m_6263_(null, x, y, z,
                SoundEvents.f_11913_,
                SoundSource.PLAYERS, 0.6f, 1.5f);
    }

    // MÉTODO AUXILIAR PARA GENERAR ANILLOS
    private static void generateRingParticles(ServerLevel server, double x, double y, double z,
                                              int points, double radius, double spread,
                                              float angleOffset, String particleType) {

        // Points sit 360/points degrees apart starting at angleOffset, e.g. 8 points are 45°
        // apart, and each radius is jittered by up to ±spread/2. A points value of 0 skips the
        // loop, so the division result is never used.
        for (int i = 0; i < points; i++) {
            double angle = Math.toRadians(i * (360.0 / points) + angleOffset);
            double px = radius + (Math.random() - 0.5) * spread;

            double xPos = x + Math.cos(angle) * px;
            double zPos = z + Math.sin(angle) * px;

            spawnParticle(server, xPos, y, zPos, particleType);
        }
    }

    private static void spawnParticle(ServerLevel server, double x, double y, double z, String type) {
        net.minecraft.core.particles.ParticleOptions particle;

        // Unrecognised strings fall through to default, which picks the same particle as "glow".
        switch (type) {
            case "cursedenergy":
                particle = JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get();
                break;

            case "firework":
                particle = net.minecraft.core.particles.ParticleTypes.f_123815_;
                break;

            case "glow":
                particle = net.minecraft.core.particles.ParticleTypes.f_175827_;
                break;

            default:
                particle = net.minecraft.core.particles.ParticleTypes.f_175827_;
                break;
        }

        // Una partícula por punto
        server.m_8767_(particle, x, y, z, 1, 0, 0, 0, 0);
    }
}
