/*
 * Sweeps one slash outward from the caster's eye in 35 arc steps 2 degrees apart, pushing each
 * step outward in 100 samples. At each sample it may drop a pink particle, applies area damage
 * every fifth sample and calls block destruction every time. Damage and destruction are handed to
 * JujutsuSkillMath. Yaw, pitch and the centre point are read once, so the whole sweep uses the
 * facing at the moment of the call.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.init.ModSounds;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

/** Yuta AoE slash — 50 taijutsu damage, arc sweep, Range 2, Hardness 10. */
public final class YutaSlash {

    private YutaSlash() {}

    /* ═══════════════════ CONFIG ═══════════════════ */

    private static final float  BASE_DAMAGE    = 50.0f;
    private static final double KNOCKBACK      = 0.2;
    private static final double DAMAGE_RANGE   = 3.0;

    private static final int   BLOCK_RADIUS     = 2;
    private static final float BLOCK_HARDNESS_LIMIT = 10.0f;

    /* ═══════════════════ EXECUTE ═══════════════════ */

    /** Core slash: yaw/pitch frozen, sound, cursed particles, AoE damage, block destruction. */
    public static void executeSlash(ServerLevel level, LivingEntity player) {
        double yaw_now = Math.toRadians(player.m_146908_());
        double pitch_now = Math.toRadians(player.m_146909_());
        double x_center = player.m_20185_();
        double y_center = player.m_20186_() + player.m_20192_();
        double z_center = player.m_20189_();
        // The arc starts 45 degrees past the yaw; 35 steps of 2 degrees carry it 68 degrees
        // further, to yaw + 113.
        double ZANGEKI_r = Math.toDegrees(yaw_now) + 45.0;
        double arcOffset = 0.0;

        // One set is passed to all 3,500 destroyBlocks calls made by this slash.
        Set<BlockPos> destroyed = new HashSet<>();

        // Sound
        level.m_6263_(null, x_center, y_center, z_center,
                ModSounds.YUTA_KATANA_SLASH.get(), SoundSource.PLAYERS, 1.2f, 1.0f);

        // Swing main hand
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // 35-step arc, each step propagates outward
        for (int i = 0; i < 35; i++) {
            // Each sample line starts 1.6 from the centre and grows 0.35 per sample, reaching 1.6
            // + 99*0.35 = 36.25 at the last one.
            double rad = Math.toRadians(ZANGEKI_r + arcOffset);
            double dis = 1.6;

            // Propagate outward along 3D reference frame (yaw/pitch frozen at start)
            for (int j = 0; j < 100; j++) {
                // At pitch 0 the point lies on a flat circle of radius dis. Pitch widens X and Z
                // through the abs terms and tilts Y in proportion to sin(arcOffset), which is 0 on
                // the first arc step.
                double x_pos = x_center + Math.cos(rad) * (Math.cos(pitch_now) + Math.abs(Math.sin(yaw_now) * Math.sin(pitch_now))) * dis;
                double y_pos = y_center + Math.sin(Math.toRadians(arcOffset)) * Math.sin(pitch_now) * -1.0 * dis;
                double z_pos = z_center + Math.sin(rad) * (Math.cos(pitch_now) + Math.abs(Math.cos(yaw_now) * Math.sin(pitch_now))) * dis;

                // Cursed particle — 6% chance, only in air
                if (Math.random() > 0.94 && level.m_8055_(BlockPos.m_274561_(x_pos, y_pos, z_pos)).m_60795_()) {
                    level.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get(),
                            x_pos, y_pos, z_pos, 1, 0, 0, 0, 0.1);
                }

                // AoE damage every 5 steps — range 3.0
                if (j % 5 == 0) {
                    // Damage is recomputed from BASE_DAMAGE 50 at each damage point: 20 points per
                    // sample line, 700 per slash.
                    float finalDamage = JujutsuSkillMath.getTaijutsuDamage(player, BASE_DAMAGE);
                    JujutsuSkillMath.dealDamageAroundPoint(level, player,
                            x_pos, y_pos, z_pos, finalDamage,
                            KNOCKBACK, DAMAGE_RANGE);
                }

                // Destroy blocks within radius 2 up to hardness 10
                JujutsuSkillMath.destroyBlocks(level, x_pos, y_pos, z_pos,
                        BLOCK_RADIUS, BLOCK_HARDNESS_LIMIT, destroyed);

                dis += 0.35;
            }
            arcOffset += 2.0;
        }
    }
}
