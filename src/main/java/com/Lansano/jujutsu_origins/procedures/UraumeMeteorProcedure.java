/*
 * Runs a charged ice-meteor skill over server ticks. `start` marks the entity's persistent data
 * with skill id 4 and begins a windup. `execute` runs each tick: it advances the windup, and on
 * the first fire tick it launches the caster upward, summons a meteor at an aimed point and stores
 * the meteor's UUID. Later ticks find the meteor by that UUID, play a second animation once it
 * falls, and steer the caster toward a stored hover height. The skill ends through `stop` when the
 * meteor is gone or lodged after tick 50, or at tick 130. On either ending it grants slow falling
 * and, outside creative mode, a cooldown effect.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.UraumeIceMeteorEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 冰陨石技能：蓄力后在瞄准点召唤一块巨大的 {@link UraumeIceMeteorEntity}，
 * 施法者悬浮于上空，直到陨石落地或技能超时。
 */
public class UraumeMeteorProcedure {
    /**
     * Holds `SKILL_ID` while this skill runs and 0 otherwise. `start` refuses on any nonzero
     * value, so any other value left in this tag also blocks a start.
     */
    private static final String TAG_ACTIVE = "uraume_active";
    private static final String TAG_TICK = "uraume_tick";
    private static final String TAG_METEOR = "uraume_meteor_uuid";
    private static final String TAG_LAUNCH_ANIM = "uraume_meteor_launched";

    private static final double SKILL_ID = 4.0;
    /**
     * Counts only fire-phase ticks, because the tick tag is zeroed when the windup is released.
     */
    private static final double DURATION = 130.0;   // total skill length (ticks)
    /**
     * Passed to the target search, together with `RANGE + 4`.
     */
    private static final double RANGE = 24.0;       // meteor aim range

    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    /**
     * Returns false on the client, for a dead or non-living entity, or when an active tag is
     * already set. Otherwise it zeroes the tick counter and the meteor UUID before the windup
     * begins.
     */
    public static boolean start(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return false;
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128359_(TAG_METEOR, "");
        // 进入蓄力状态并挂手势；移动/冰冻在 tick 上施加。
        SkillAnim.beginWindup(living);
        living.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
            stop(entity);
            return;
        }
        if (!(world instanceof ServerLevel sw)) return;

        // A `skill_phase` of 0 means the skill is still charging. A negative result from
        // `windupTick` switches to firing and zeroes the counter, so the first fire tick below
        // sees `t = 1`.
        if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
            double charge = SkillAnim.windupTick(sw, living, true);
            if (charge < 0) {
                SkillAnim.releaseToFire(entity);
                entity.getPersistentData().m_128347_(TAG_TICK, 0);
            }
            return;
        }

        double t = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, t);

        // ---- Phase A (t=1): casting anim + hover + summon ice meteor ----
        if (t <= 1) {
            SkillAnim.playAnimation(sw, entity, "maximum_meteor1");
            living.m_21011_(InteractionHand.MAIN_HAND, true);
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 2, false, false));

            // The hover target is 22 blocks above the caster's height at cast time. It is stored
            // because every later tick steers toward it.
            double hoverY = entity.m_20186_() + 22.0;
            entity.getPersistentData().m_128347_("uraume_meteor_hover", hoverY);
            entity.getPersistentData().m_128347_(TAG_LAUNCH_ANIM, 0);
            try {
                // A 2.4 upward kick gets the caster moving toward the hover point, while
                // horizontal speed is cut to 20%.
                entity.m_20334_(entity.m_20184_().f_82479_ * 0.2, 2.4, entity.m_20184_().f_82481_ * 0.2);
                entity.f_19864_ = true;
            } catch (Exception ignored) {
            }
            // Fall distance is zeroed here and on every hover tick, so the long descent does not
            // build it up.
            entity.f_19789_ = 0;

            Vec3 mark = pickMark(world, entity);
            double pwr = SkillAnim.power(entity);
            float dmg = UraumeFrostUtil.scaledFreeze(living, 2.5f, 30f);
            // Worked example: power 0 gives radius 2.5, and power 1 gives 5.0.
            float radius = (float) (2.5 + pwr * 2.5);
            UraumeIceMeteorEntity meteor = UraumeIceMeteorEntity.form(sw, living, mark, dmg, radius);
            // The UUID is kept as a string so later ticks can look the meteor up again.
            entity.getPersistentData().m_128359_(TAG_METEOR, meteor.m_20149_());

            sw.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.URAUME_ICE_SPEAR.get(), SoundSource.PLAYERS, 1.0F, 0.6F);
            sw.m_8767_(ParticleTypes.f_175821_, entity.m_20185_(), entity.m_20186_() + 3.0,
                    entity.m_20189_(), 30, 2.0, 3.0, 2.0, 0.08);
        }

        // ---- Look up the meteor (UUID stored in persistent data) ----
        UraumeIceMeteorEntity meteor = null;
        // An empty string, an unparseable UUID, or a removed entity all leave `meteor` null. A
        // null meteor counts as finished once `t > 50`.
        try {
            String uuidStr = entity.getPersistentData().m_128461_(TAG_METEOR);
            if (uuidStr != null && !uuidStr.isEmpty()) {
                Entity e = sw.m_8791_(UUID.fromString(uuidStr));
                if (e instanceof UraumeIceMeteorEntity ice && !e.m_213877_()) meteor = ice;
            }
        } catch (Exception ignored) {
        }

        // ---- Phase B: once meteor is falling, transition to launch anim and
        // keep caster hovering ----
        if (meteor != null) {
            boolean falling = false;
            try {
                falling = meteor.isFalling();
            } catch (Exception ignored) {
            }
            // The launch flag makes the second animation play only once, on the first falling
            // tick.
            if (falling
                    && entity.getPersistentData().m_128459_(TAG_LAUNCH_ANIM) == 0) {
                entity.getPersistentData().m_128347_(TAG_LAUNCH_ANIM, 1);
                SkillAnim.playAnimation(sw, entity, "maximum_meteor2");
            }

            double hoverY = entity.getPersistentData().m_128459_("uraume_meteor_hover");
            // Worked example: with the hover point at 100 and the caster at 90, the target is
            // about 100 ± 0.3, so dv ≈ 1.4. At 80, dv = 2.8, which is clamped to 2.2. At 105, dv =
            // -0.7, which is clamped to -0.6.
            double by = hoverY + Math.sin(t * 0.15) * 0.3;
            double curY = entity.m_20186_();
            double dv = (by - curY) * 0.14;
            dv = Math.max(-0.6, Math.min(2.2, dv));
            entity.m_20334_(entity.m_20184_().f_82479_ * 0.2, dv, entity.m_20184_().f_82481_ * 0.2);
            entity.f_19864_ = true;
            entity.f_19789_ = 0;
        }

        // Re-apply slowness periodically
        if ((int) t % 20 == 1 && t < 120) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 2, false, false));
        }

        // ---- Completion: meteor lodged in ground ----
        boolean meteorDone = meteor == null;
        try {
            meteorDone = meteorDone || (meteor != null && meteor.isLodged());
        } catch (Exception ignored) {
        }
        // The `t > 50` floor keeps the caster airborne for at least 51 fire ticks, even if the
        // meteor cannot be found.
        if (meteorDone && t > 50) {
            // Strip slowness + brief slow falling, then release to idle.
            stop(entity);
            SkillAnim.stopAnimation(entity);
            living.m_21195_(MobEffects.f_19597_);
            entity.f_19789_ = 0;
            living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 1, false, false));
            if (!SkillAnim.isCreative(entity))
                living.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                        300, 0, false, false));
            return;
        }

        // This cleanup is the same as for a finished meteor. It is reached only while the meteor
        // still exists and has not lodged.
        if (t >= DURATION) {
            // Force stop if meteor never lodges.
            stop(entity);
            SkillAnim.stopAnimation(entity);
            living.m_21195_(MobEffects.f_19597_);
            entity.f_19789_ = 0;
            living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 1, false, false));
            if (!SkillAnim.isCreative(entity))
                living.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                        300, 0, false, false));
        }
    }

    /**
     * The aim point is chosen in this order: the centre of a target found by `aimTarget`; then the
     * block hit along the look direction within 48 blocks; then a point 18 blocks ahead of the
     * eyes. The ground-snapping path below runs only for a non-server world or a non-living
     * caster, or if the block-hit branch throws.
     */
    private static Vec3 pickMark(LevelAccessor world, Entity caster) {
        if (caster instanceof LivingEntity living) {
            LivingEntity target = UraumeIceSpearProcedure.aimTarget(world, caster, RANGE, RANGE + 4);
            if (target != null) {
                return new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                        target.m_20189_());
            }
        }
        // Fallback: block the caster looks at, else a point in front of the caster.
        try {
            if (world instanceof ServerLevel && caster instanceof LivingEntity living) {
                Vec3 eye;
                try {
                    eye = living.m_146892_();
                } catch (Exception e) {
                    eye = new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20192_(), caster.m_20189_());
                }
                Vec3 lk = caster.m_20154_().m_82541_();
                try {
                    Vec3 end = eye.m_82549_(lk.m_82490_(48));
                    BlockHitResult hit = ((ServerLevel) world).m_45547_(new ClipContext(eye, end,
                            ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, living));
                    if (hit != null && hit.m_6662_() != HitResult.Type.MISS) return hit.m_82450_();
                } catch (Exception ignored) {
                }
                return eye.m_82549_(lk.m_82490_(18));
            }
        } catch (Exception ignored) {
        }
        // Ground is tried 18 blocks ahead, then 10 blocks ahead. If neither works, the point is 8
        // blocks ahead horizontally at the caster's feet height.
        Vec3 eye = new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20192_(), caster.m_20189_());
        Vec3 lk = caster.m_20154_().m_82541_();
        Vec3 spot = eye.m_82549_(lk.m_82490_(18));
        Vec3 g = snapGround(world, new Vec3(spot.f_82479_, 0, spot.f_82481_), caster.m_20186_());
        if (g != null) return g;
        Vec3 spot2 = eye.m_82549_(lk.m_82490_(10));
        g = snapGround(world, new Vec3(spot2.f_82479_, 0, spot2.f_82481_), caster.m_20186_());
        if (g != null) return g;
        return new Vec3(caster.m_20185_() + lk.f_82479_ * 8, caster.m_20186_(),
                caster.m_20189_() + lk.f_82481_ * 8);
    }

    /**
     * Scans from 4 blocks above `refY` down to 10 below at the spot's x and z; the spot's own y is
     * ignored. It returns the centre of the first air block whose block below is non-air and
     * passes the extra block-state check. It gives null on no match, on a non-server world, or on
     * any exception.
     */
    private static Vec3 snapGround(LevelAccessor world, Vec3 spot, double refY) {
        BlockPos base = BlockPos.m_274561_(spot.f_82479_, refY, spot.f_82481_);
        for (int dy = 4; dy >= -10; dy--) {
            BlockPos p = base.m_7918_(0, dy, 0);
            try {
                if (!(world instanceof ServerLevel))
                    return null;
                ServerLevel sw = (ServerLevel) world;
                if (sw.m_8055_(p).m_60795_() && !sw.m_8055_(p.m_7495_()).m_60795_()
                        && sw.m_8055_(p.m_7495_()).m_60804_(sw, p.m_7495_()))
                    return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Zeroes or empties the active, tick, meteor and launch tags, then resets the shared skill
     * state. The stored hover height is left in place, but it is overwritten on every cast.
     */
    static void stop(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128359_(TAG_METEOR, "");
        entity.getPersistentData().m_128347_(TAG_LAUNCH_ANIM, 0);
        SkillAnim.resetSkillState(entity);
    }
}
