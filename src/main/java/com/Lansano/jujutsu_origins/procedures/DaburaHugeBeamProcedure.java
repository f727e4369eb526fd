package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.Lansano.jujutsu_origins.entity.DaburaSigilEntity;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * <b>Huge Beam</b>: a high-damage "convergence" beam built on the shared
 * {@link SkillAnim} pipeline:
 * <ol>
 *   <li>{@link #start} locks the move and plays the convergence wind-up.</li>
 *   <li>While winding up, {@link SkillAnim#windupTick} runs each tick and the beam
 *   sigil is held at the palms.</li>
 *   <li>Releasing the key {@link SkillAnim#releaseToFire fires}; {@link #execute}
 *   then fires one beam and finishes after a short hold.</li>
 * </ol>
 */
public class DaburaHugeBeamProcedure {
    private static final String TAG_ACTIVE = "dabura_hugebeam_active";
    private static final String TAG_TICK = "dabura_hugebeam_tick";
    private static final String TAG_SIGIL = "dabura_hugebeam_sigil";
    private static final String TAG_FIRED = "dabura_hugebeam_fired";
    private static final double SKILL_ID = 6.0;

    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    public static boolean start(LevelAccessor world, Entity entity) {
        if (entity == null) return false;
        // State is only ever written on the server side.
        if (world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return false;
        // Any nonzero value means a cast is running. A second press returns false, so it cannot
        // reset the tick or fired flag mid-cast.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_SIGIL, 0.0);
        // Clearing the fired flag here makes sure the new cast always fires once, whatever the
        // last cast left behind.
        entity.getPersistentData().m_128347_(TAG_FIRED, 0.0);
        SkillAnim.beginWindup(living);
        if (living.m_9236_() instanceof ServerLevel startLevel) {
            SkillAnim.playAnimation(startLevel, living, "convergence");
            DaburaLightUtil.play(startLevel, living.m_20185_(), living.m_20186_() + 1.0, living.m_20189_(),
                    SoundEvents.f_11736_, 1.2F, 0.6F);
        }
        living.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /** Per-tick update while bound. */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        // A dead or non-living caster clears the skill state, so the move cannot stay locked.
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
            stop(entity);
            return;
        }
        if (!(world instanceof ServerLevel sl)) return;

        // Phase 0: wind-up - hold the beam sigil at the palms.
        if (entity.getPersistentData().m_128459_("skill_phase") == 0.0) {
            Vec3 mount = DaburaLightUtil.palms(living);
            float wp = DaburaLightUtil.chargeProgress(living);
            DaburaLightUtil.syncSigil(sl, living, TAG_SIGIL, mount, wp, 1, 1.2F);
            double windupTicks = SkillAnim.windupTick(sl, living, false);
            SkillAnim.applySkillCamera(living);
            // Release (or a negative wind-up result) hands off to the fire phase.
            if (SkillAnim.consumeRelease(entity) || windupTicks < 0.0) {
                SkillAnim.releaseToFire(entity);
                // Resetting the counter makes the first fire-phase tick count as t = 1.
                entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
            }
            return;
        }

        // Phase 1: fire - fire one converged beam once, then hold briefly and stop.
        double t = entity.getPersistentData().m_128459_(TAG_TICK) + 1.0;
        entity.getPersistentData().m_128347_(TAG_TICK, t);
        SkillAnim.applySkillCamera(living);

        // The fired flag keeps this to one beam, although the fire phase runs on every tick. It is
        // cleared only by start and stop.
        if (entity.getPersistentData().m_128459_(TAG_FIRED) != 1.0) {
            DaburaSkillsUtil.ampStrike(living, 30, 200);
            fire(sl, entity, living, SkillAnim.power(entity));
            entity.getPersistentData().m_128347_(TAG_FIRED, 1.0);
        }
        // Slow horizontal movement during the first ticks of the fire phase.
        if (t <= 12.0) {
            net.minecraft.world.phys.Vec3 dm = living.m_20184_();
            living.m_20334_(dm.f_82479_ * 0.25, dm.f_82480_, dm.f_82481_ * 0.25);
        }
        // The fire phase ends on the 18th tick. The beam comes out on tick 1.
        if (t >= 18.0) {
            finish(sl, living);
        }
    }

    /** Fires one converged beam toward a nearby locked target, or along the look
     *  direction when there is none, and shows a brief sigil at the hand. */
    private static void fire(ServerLevel sl, Entity entity, LivingEntity living, double power) {
        // Play the "convergence" animation as the one-shot finisher at fire time.
        SkillAnim.playFinisher(sl, entity, "convergence");
        Vec3 palm = DaburaLightUtil.sigilCenter(sl, living, TAG_SIGIL, DaburaLightUtil.palms(living));
        Vec3 fallback = living.m_20154_().m_82541_();
        // Plain cast: the beam only partly steers toward the target. Domain open: aims
        // straight at it, with a wider lock angle.
        boolean domain = DaburaLightUtil.domainOpen(living);
        LivingEntity converge = DaburaLightUtil.lockTarget(sl, living, 40.0, domain ? 90.0 : 14.0);
        Vec3 aim = fallback;
        if (converge != null) {
            // The beam aims at half the target's height, not at its feet.
            Vec3 c = converge.m_20182_().m_82520_(0, converge.m_20206_() * 0.5, 0);
            Vec3 toC = c.m_82546_(palm).m_82541_();
            // Plain cast: the aim moves 75% of the way from the look direction toward the target,
            // then is normalised.
            aim = domain ? toC : fallback.m_165921_(toC, 0.75).m_82541_();
        }
        // At power 1 this is 7; at power 2 it is 11, and the following float argument is 5.5.
        float coreWidth = 7.0F + (float) (power - 1) * 4.0F;
        float radius = 70.0F;
        // For example, a base damage of 20 at power 1.5 gives 42.
        float damage = (float) (SkillAnim.baseDamageSnap(entity) * 1.4 * power);
        Vec3 muzzle = DaburaLightUtil.handMuzzle(living, false);
        DaburaLightBeamEntity.spawnProjectile(sl, living, muzzle, aim,
                4.0F + (float) (power - 1) * 1.5F, coreWidth, radius, 0, damage, false);
        // Brief sigil at the hand, removed after 30 ticks.
        try {
            DaburaSigilEntity flare = DaburaSigilEntity.spawn(sl, living, muzzle, 1.6F, 1);
            flare.setProgress(1.0F);
            net.mcreator.jujutsukaisen.JujutsuKaisenMod.queueServerWork(30, () -> {
                try {
                    // The flare may already be gone after 30 ticks, so it is removed only if it is
                    // still alive.
                    if (flare.m_6084_()) flare.m_146870_();
                } catch (Exception ex) {
                    // ignore
                }
            });
        } catch (Exception ex) {
            // ignore
        }
        DaburaLightUtil.playBeam(sl, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 1.8F, 0.7F);

        living.m_21011_(InteractionHand.MAIN_HAND, true);
        living.m_21011_(InteractionHand.OFF_HAND, true);
    }

    private static final int RECOVERY_TICKS = 10;

    private static void finish(ServerLevel sl, LivingEntity living) {
        // Let the finisher's tail play, then clear the skill state.
        SkillAnim.stopAfterFinisher(living, RECOVERY_TICKS);
        stop(living);
        try {
            living.m_21195_(MobEffects.f_19597_);
            if (!SkillAnim.isCreative(living)) {
                // The cooldown lasts 220 ticks and is skipped in creative mode.
                living.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                        200 + 20, 0, false, false));
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * This is safe to call on null and more than once, since it only writes zeros and clears
     * state.
     */
    static void stop(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0.0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_FIRED, 0.0);
        SkillAnim.resetSkillState(entity);
        DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
        SkillAnim.stopAnimation(entity);
    }
}
