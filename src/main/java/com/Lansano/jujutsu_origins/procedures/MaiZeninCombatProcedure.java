/*
 * Applies permanent passive effects to a living entity and keeps a range-based shooting counter,
 * and is meant to be called repeatedly. Effects with Integer.MAX_VALUE duration are re-added only
 * when missing, except increased damage, which is also replaced whenever its amplifier is below
 * 20. The counter in mai_shoot_cooldown rises by one per call while the entity is a Mob whose live
 * target is strictly between 8 and 32 blocks away, and resets to 0 at any other distance.
 */
package com.Lansano.jujutsu_origins.procedures;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

/**
 * Mai Zenin's passive combat buffs.
 *
 *   - Always-on Speed II, Strength II, Resistance
 *   - Always-on increased damage and damage reduction
 *   - Counts a shooting cooldown while her target is at mid range
 */
public class MaiZeninCombatProcedure {

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null)
            return;
        // Entities failing m_6084_ get neither effects nor counter updates.
        if (!entity.m_6084_())
            return;

        if (entity instanceof LivingEntity living) {
            // This checks presence only, so a weaker copy applied elsewhere is kept.
            if (!living.m_21023_(MobEffects.f_19596_))
                living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, Integer.MAX_VALUE, 1, false, false));
            if (!living.m_21023_(MobEffects.f_19600_))
                living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, 1, false, false));

            // Resistance
            if (!living.m_21023_(MobEffects.f_19606_))
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, 0, false, false));

            // Always-on flat bonuses.
            if (!living.m_21023_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get())
                    || living.m_21124_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get()).m_19564_() < 20) {
                living.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(),
                        Integer.MAX_VALUE, 20, false, false));
            }
            if (!living.m_21023_(JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get())) {
                living.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.DAMAGE_REDUCTIONEFFECT.get(),
                        Integer.MAX_VALUE, 0, false, false));
            }
        }

        // Count up the shooting cooldown while the target is between 8 and
        // 32 blocks away; reset it otherwise.
        LivingEntity target = (entity instanceof Mob mob) ? mob.m_5448_() : null;
        // With no target, or a dead one, the counter is left unchanged rather than reset.
        if (target == null || !target.m_6084_())
            return;
        double dist = entity.m_20270_(target);
        // Example: at 20 blocks, three calls take the counter from 0 to 3; at exactly 8 or 32
        // blocks it resets to 0.
        if (dist > 8 && dist < 32) {
            entity.getPersistentData().m_128347_("mai_shoot_cooldown",
                    entity.getPersistentData().m_128459_("mai_shoot_cooldown") + 1);
        } else {
            entity.getPersistentData().m_128347_("mai_shoot_cooldown", 0);
        }
    }
}
