package com.Lansano.jujutsu_origins.effect;

import com.Lansano.jujutsu_origins.init.ModParticles;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bleed DoT. Pulses more often and harder as the amplifier grows; at heavy
 * stacks the target is also slowed.
 */
public class BleedEffect extends MobEffect {

    public static final int MAX_STACKS = 12;
    public static final int HEAVY_STACKS = 5;

    public BleedEffect() {
        super(MobEffectCategory.HARMFUL, 0xAA0000);
    }

    /** Ticks between hits — thin trickle early, heavy gushing later. */
    public static int tickInterval(int amplifier) {
        // Drops 2 ticks per amplifier level with a floor of 8: amplifier 0 gives 20, amplifier 3
        // gives 14, and amplifier 6 or more gives 8.
        return Math.max(8, 20 - amplifier * 2);
    }

    /** Per-pulse damage — grows notably with stacks. */
    public static float tickDamage(int amplifier) {
        // Grows linearly: amplifier 0 deals 1.0, amplifier 4 deals 4.0 and amplifier 12 deals
        // 10.0.
        return 1.0F + 0.75F * amplifier;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Reverse Cursed Technique stops the bleeding.
        if (entity.m_21023_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get())) {
            // This returns before the damage, the slow and the particles, so nothing from bleed
            // happens this pulse.
            return;
        }
        entity.m_6469_(entity.m_269291_().m_269425_(), tickDamage(amplifier));
        // From amplifier 5 the interval is at most 10 ticks, so the 30-tick slow is renewed before
        // it runs out for as long as the bleed lasts.
        if (amplifier >= HEAVY_STACKS) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, false));
        }
        // Blood from the body — more particles with more stacks.
        if (entity.m_9236_() instanceof ServerLevel server) {
            // This is a wide spray plus a tight one. At amplifier 2 that is 10 particles and then
            // 4.
            blood(server, ModParticles.BLOOD_DROP.get(), entity, 4 + amplifier * 3, 0.55, 0.22);
            blood(server, ModParticles.BLOOD_DROP.get(), entity, 2 + amplifier, 0.25, 0.05);
        }
    }

    /** Blood particles at random points on the body. */
    private static void blood(ServerLevel server, net.minecraft.core.particles.SimpleParticleType type,
                              LivingEntity entity, int count, double spread, double speed) {
        RandomSource rand = entity.m_217043_();
        for (int i = 0; i < count; i++) {
            // Horizontal offsets centre on the entity, while the vertical offset only rises from
            // its base.
            double x = entity.m_20185_() + (rand.m_188500_() - 0.5) * entity.m_20205_() * 2.0;
            double y = entity.m_20186_() + rand.m_188500_() * entity.m_20206_();
            double z = entity.m_20189_() + (rand.m_188500_() - 0.5) * entity.m_20205_() * 2.0;
            server.m_8767_(type, x, y, z, 1,
                    (rand.m_188500_() - 0.5) * spread,
                    rand.m_188500_() * 0.25,
                    (rand.m_188500_() - 0.5) * spread, speed);
        }
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Pulses whenever the remaining duration is a multiple of the interval, so higher stacks
        // pulse more often.
        return duration % tickInterval(amplifier) == 0;
    }
}
