/*
 * Runs a timed charged slash as a small state machine held in the entity's persistent data.
 * startSkill sets the active flag, zeroes the tick counter and records the facing. tickSkill is
 * meant to be called every game tick and advances the counter at most once per tick. endSkill
 * resets the state. Counts 0 to 7 hold the caster nearly still with slowness and refresh the
 * charge visuals; count 8 fires YutaSlash.executeSlash on a server level; count 18 ends the skill.
 */
package com.Lansano.jujutsu_origins.utils;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/** Yuta Charging Skill (Yuta level 70+).
 *  8-tick charge → 50dmg AoE slash → block destruction (Range 2, Hardness 10).
 */
public final class YutaSkillLogic {

    private YutaSkillLogic() {}

    /* ═══════════════════ CONFIG ═══════════════════ */

    public static final double YUTA_CHARACTER_NUMBER = 4.0;
    public static final double REQUIRED_LEVEL = 70.0;
    public static final int WAIT_TICKS = 8;
    public static final int TOTAL_TICKS = 18; // 8 wait + execution

    /* ═══════════════════ START ═══════════════════ */

    public static void startSkill(LevelAccessor world, Entity entity) {
        entity.getPersistentData().m_128347_("yuta_charged_skill", 1.0);
        entity.getPersistentData().m_128347_("yuta_charged_cnt1", 0.0);
        entity.getPersistentData().m_128347_("yuta_charged_rad_now", Math.toRadians(entity.m_146909_()));
        entity.getPersistentData().m_128347_("yuta_charged_yaw_now", Math.toRadians(entity.m_146908_()));
        double yaw = Math.toRadians(entity.m_146908_());
        double pitch = Math.toRadians(entity.m_146909_());
        // Builds a unit facing vector from yaw and pitch. Yaw 0 and pitch 0 give (0, 0, 1), and
        // the horizontal part shrinks by cos(pitch).
        entity.getPersistentData().m_128347_("yuta_charged_dir_x", -Math.sin(yaw) * Math.cos(pitch));
        entity.getPersistentData().m_128347_("yuta_charged_dir_y", Math.sin(pitch));
        entity.getPersistentData().m_128347_("yuta_charged_dir_z", Math.cos(yaw) * Math.cos(pitch));
        YutaVisuals.spawnChargeVisuals(world, entity);
    }

    /* ═══════════════════ TICK ═══════════════════ */

    public static void tickSkill(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity player)) return;
        if (!(world instanceof Level level)) return;
        long gameTime = level.m_46467_();
        // Guards against several calls in one game tick, so only the first call in a tick advances
        // the counter.
        if (entity.getPersistentData().m_128459_("yuta_charged_last_tick") == gameTime) return;
        entity.getPersistentData().m_128347_("yuta_charged_last_tick", gameTime);

        int currentTick = (int) entity.getPersistentData().m_128459_("yuta_charged_cnt1");

        // Wait phase — slowness 99, refresh visuals
        if (currentTick < WAIT_TICKS) {
            // The slowness lasts only 2 ticks, so it fades soon after the wait phase stops
            // refreshing it.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 2, 99, false, false));
            YutaVisuals.spawnChargeVisuals(world, entity);
        }

        // Execute slash at wait boundary
        if (currentTick == WAIT_TICKS) {
            // Fires once, at count 8, and only on a server level; on any other level the counter
            // still advances.
            if (world instanceof ServerLevel serverWorld) {
                YutaSlash.executeSlash(serverWorld, player);
            }
        }

        // End
        if (currentTick >= TOTAL_TICKS) {
            // Count 18 is reached on the 19th processed tick, and each earlier tick only
            // increments the counter.
            endSkill(entity);
        } else {
            entity.getPersistentData().m_128347_("yuta_charged_cnt1", currentTick + 1.0);
        }
    }

    /* ═══════════════════ END ═══════════════════ */

    public static void endSkill(Entity entity) {
        // The flag and counter are set back to 0 rather than removed; the other keys, including
        // the per-tick guard, are removed.
        entity.getPersistentData().m_128347_("yuta_charged_skill", 0.0);
        entity.getPersistentData().m_128347_("yuta_charged_cnt1", 0.0);
        entity.getPersistentData().m_128473_("yuta_charged_dir_x");
        entity.getPersistentData().m_128473_("yuta_charged_dir_y");
        entity.getPersistentData().m_128473_("yuta_charged_dir_z");
        entity.getPersistentData().m_128473_("yuta_charged_rad_now");
        entity.getPersistentData().m_128473_("yuta_charged_yaw_now");
        entity.getPersistentData().m_128473_("yuta_charged_last_tick");
    }
}
