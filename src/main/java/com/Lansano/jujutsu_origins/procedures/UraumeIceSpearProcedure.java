package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceShardEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.List;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Uraume's ice spear.
 *
 *   • start()   sets the "uraume_active" flag and begins the windup.
 *   • execute() runs every tick while active. While the windup phase is
 *     running it only advances the windup; once released, the tick counter
 *     advances.
 *   • stop()    finishes and resets the state.
 *
 * State is kept in entity.getPersistentData().
 *
 * Tick timeline after release:
 *   1        convergence animation, swing, slowness
 *   1–8      ice particles spiral in around the hand, ring at the feet
 *   8        charge sound
 *   8,10,12,14  a fan of ice shards is thrown and nearby water freezes
 *   18       end: state reset, slowness removed, cooldown applied
 */
public class UraumeIceSpearProcedure {

    private static final String TAG_ACTIVE = "uraume_active";
    private static final String TAG_TICK   = "uraume_tick";

    /** Skill id. */
    private static final double SKILL_ID = 1;

    /** Total ticks the skill runs after release. */
    private static final double DURATION = 18;

    /** Charge ticks before the first shard volley. */
    private static final double CHARGE_TICKS = 8;

    /** Max range to find a target (blocks). */
    private static final double RANGE = 14;

    // ═══════════════════════════════════════════════════════════════
    //  STATE / LIFECYCLE
    // ═══════════════════════════════════════════════════════════════

    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        // Only exactly 1 counts as active, while start() refuses on any non-zero value.
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    public static boolean start(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return false;

        // Any non-zero flag blocks a second start, so a running skill cannot be restarted until
        // stop() clears it.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;

        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);

        // Begin the windup phase.
        SkillAnim.beginWindup(le);
        le.m_21011_(InteractionHand.MAIN_HAND, true);

        return true;
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        // A dead or non-living caster clears the state here. Otherwise the flag would stay set and
        // block every later start().
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
            stop(entity);
            return;
        }
        if (!(world instanceof ServerLevel sl)) return;

        // A "skill_phase" of 0 means the windup is still running. A negative value from windupTick
        // signals release. The tick is reset to 0 at that point so the next call counts as tick 1
        // of the timeline.
        if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
            double charge = SkillAnim.windupTick(sl, le, true);
            if (charge < 0) {
                SkillAnim.releaseToFire(entity);
                entity.getPersistentData().m_128347_(TAG_TICK, 0);
            }
            return; // still winding up
        }

        // The counter is raised before any check, so released ticks run 1, 2, 3 and so on. It only
        // ever moves in whole steps from 0, which keeps the exact equality tests on this double
        // reliable.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);

        // Hand position for visuals
        Vec3 hand = handPos(entity);

        // 0) First tick: animation, swing and slowness.
        if (tick <= 1) {
            SkillAnim.playAnimation(sl, entity, "convergence");
            le.m_21011_(InteractionHand.MAIN_HAND, true);
            // Slowness lasts 24 ticks, which outlasts the 18-tick run. It is removed explicitly at
            // the end.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 24, 1, false, false));
        }

        // 1) CHARGING: ice particles spiral inward around the hand, tinted
        //    icy blue through tintIce.
        if (tick <= CHARGE_TICKS) {
            tintIce(world, () -> {
                if (world instanceof ServerLevel swirl) {
                    for (int n = 0; n < 10; n++) {
                        // Ten particles 36° apart fill a full circle, and the whole ring turns 47°
                        // each tick. At tick 3 the first particle sits at 141°.
                        double ang = Math.toRadians((tick * 47.0 + n * 36.0) % 360.0);
                        // The radius shrinks by 0.22 per tick, from 1.98 at tick 1 to 0.44 at tick
                        // 8. The 0.2 floor is never reached within the charge ticks.
                        double rad = Math.max(0.2, 2.2 - tick * 0.22);
                        swirl.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(),
                                hand.f_82479_ + Math.cos(ang) * rad,
                                hand.f_82480_ + (Math.random() - 0.5) * 1.2,
                                hand.f_82481_ + Math.sin(ang) * rad,
                                1, 0.0, 0.0, 0.0, 0.0);
                    }
                    swirl.m_8767_(ParticleTypes.f_175821_,
                            hand.f_82479_, hand.f_82480_, hand.f_82481_, 3, 0.4, 0.4, 0.4, 0.02);
                    swirl.m_8767_(ParticleTypes.f_123796_,
                            hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0.2, 0.2, 0.2, 0.0);
                }
            });

            // Ring at the caster's feet.
            if (world instanceof ServerLevel sl2) {
                SimpleDomainRingEntity.refresh(sl2, entity,
                        entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(), 1.5F);
            }

            // Charge cue on the last charge tick.
            if (tick == CHARGE_TICKS && world instanceof ServerLevel a) {
                a.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                        SoundEvents.f_11983_,
                        SoundSource.PLAYERS, 0.7F, 1.4F);
            }
        }

        // 2) Throw a fan of shards every other tick from 8 to 14 and freeze
        //    nearby water.
        if (tick == 8 || tick == 10 || tick == 12 || tick == 14) {
            // Four volleys land on ticks 8, 10, 12 and 14, all before DURATION ends the skill at
            // 18.
            fireShard(world, entity, hand);
            freezeWater(world, entity, 3);
        }

        // 3) END: reset state, clear slowness, apply cooldown unless creative.
        if (tick >= DURATION) {
            // stop() clears the flag first, so a start() is accepted again right after this tick.
            stop(entity);
            SkillAnim.stopAnimation(entity);
            if (entity instanceof LivingEntity leFinal) {
                leFinal.m_21195_(MobEffects.f_19597_);
                if (!SkillAnim.isCreative(entity)) {
                    // The cooldown is 100 ticks.
                    leFinal.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 100, 0, false, false));
                }
            }
            return;
        }
    }

    // ═══════════════════════════════════════════════════════════════
    //  ICE SHARD LOGIC
    // ═══════════════════════════════════════════════════════════════

    /**
     * Throws a fan of ice shards from the hand toward the nearest target in
     * view, or straight ahead if there is none. Three shards normally, four
     * when the caster's power is at least 1.35.
     */
    private static void fireShard(LevelAccessor world, Entity caster, Vec3 hand) {
        if (!(world instanceof ServerLevel sl)) return;
        if (!(caster instanceof LivingEntity casterLe)) return;

        // Throwing animation as the shards leave.
        SkillAnim.playAnimation(sl, caster, "stone_throwing");

        // Aim the fan at the nearest target in the caster's view
        // (falls back to straight ahead if none is found).
        LivingEntity aimed = aimTarget(world, caster, RANGE, 28);
        Vec3 center = caster.m_20154_().m_82541_();
        if (aimed != null) {
            Vec3 toTarget = new Vec3(
                aimed.m_20185_() - hand.f_82479_, aimed.m_20186_() + aimed.m_20206_() * 0.55 - hand.f_82480_,
                aimed.m_20189_() - hand.f_82481_);
            // Normalizing a near-zero vector would give an unusable direction, so the look vector
            // is kept in that case.
            if (toTarget.m_82556_() > 1.0E-6) center = toTarget.m_82541_();
        }

        double power = SkillAnim.power(caster);
        // Spread angles in degrees: 3 shards normally, 4 at high power.
        double[] offsets = (power >= 1.35)
            ? new double[]{-5.25, -1.75, 1.75, 5.25}
            : new double[]{-3.5, 0.0, 3.5};

        // Damage per shard scales with the caster's power.
        float dmg = (SkillAnim.baseDamageSnap(caster) * 0.25F + 2.0F) * (float) power;

        for (double off : offsets) {
            Vec3 dir = spreadDir(center, off);
            UraumeIceShardEntity.spawn(
                sl, casterLe, hand, dir, dmg, aimed, 1.8F);
        }

        // Launch particles and sounds.
        if (world instanceof ServerLevel a) {
            a.m_8767_(ParticleTypes.f_175821_,
                hand.f_82479_, hand.f_82480_, hand.f_82481_, 6, 0.3, 0.3, 0.3, 0.05);
            a.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_12474_,
                SoundSource.PLAYERS, 0.9F, 1.1F);
            a.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                ModSounds.URAUME_ICE_SPEAR.get(),
                SoundSource.PLAYERS, 0.9F, 1.0F);
        }
    }

    /** Rotate a launch direction sideways (in the XZ plane) by {@code deg}
     *  degrees to fan the shards out. */
    private static Vec3 spreadDir(Vec3 base, double deg) {
        double r = Math.toRadians(deg);
        double cos = Math.cos(r), sin = Math.sin(r);
        // This rotates about the vertical axis. The y component is unchanged, so every shard keeps
        // the centre's pitch.
        double nx = base.f_82479_ * cos - base.f_82481_ * sin;
        double nz = base.f_82479_ * sin + base.f_82481_ * cos;
        return new Vec3(nx, base.f_82480_, nz).m_82541_();
    }

    // ═══════════════════════════════════════════════════════════════
    //  HELPERS
    // ═══════════════════════════════════════════════════════════════

    /** Nearest living, non-allied target within range and inside a forward
     *  cone of {@code coneDeg} degrees. Creative and spectator players are
     *  skipped. */
    static LivingEntity aimTarget(LevelAccessor world, Entity caster, double range, double coneDeg) {
        Vec3 eye = new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20192_(), caster.m_20189_());
        Vec3 look = caster.m_20154_().m_82541_();
        List<Entity> targets = world.m_6443_(Entity.class,
            new AABB(eye, eye).m_82400_(range), e -> true);
        LivingEntity best = null;
        // Starting above range means the first target that passes every filter always becomes the
        // best.
        double bestDist = range + 1;
        for (Entity e : targets) {
            if (!(e instanceof LivingEntity le) || e == caster || !le.m_6084_()) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            if (le.m_7307_(caster)) continue;
            Vec3 to = new Vec3(le.m_20185_() - eye.f_82479_, (le.m_20186_() + le.m_20206_() * 0.5) - eye.f_82480_,
                le.m_20189_() - eye.f_82481_);
            double dist = to.m_82553_();
            // Targets closer than 0.5 are skipped, which also avoids normalizing a near-zero
            // vector before acos.
            if (dist > range || dist < 0.5) continue;
            // Rounding can push the dot product slightly outside [-1, 1], where acos returns NaN.
            double ang = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1,
                to.m_82541_().m_82526_(look)))));
            // The angle is measured from the look direction, so coneDeg is a half-angle. A value
            // of 28 accepts targets up to 28° to either side.
            if (ang <= coneDeg && dist < bestDist) { best = le; bestDist = dist; }
        }
        return best;
    }

    /** Frost damage to the target, applied through
     *  {@link UraumeFrostUtil#frostDamage} after clearing its hurt cooldown.
     *  Off the server, or if that fails, a plain damage source is used. */
    static void hurtFreeze(LevelAccessor world, Entity caster, LivingEntity target, float amount) {
        try {
            if (world instanceof ServerLevel sl) {
                // 1) Clear cooldown so the hit can land through iframes.
                target.f_19802_ = 0;
                target.getPersistentData().m_128379_("attack_cool", true);
                target.getPersistentData().m_128347_("attack_cool_time", 0);
                // 2) Frost damage.
                target.m_6469_(UraumeFrostUtil.frostDamage(sl, caster), amount);
            } else {
                target.m_6469_(target.m_269291_().m_269109_(), amount);
            }
        } catch (Exception ignored) {
            if (world instanceof ServerLevel sl)
                target.m_6469_(sl.m_269111_().m_269109_(), amount);
            else
                target.m_6469_(target.m_269291_().m_269109_(), amount);
        }
    }

    /** Turn water at and one below the caster's level within {@code radius}
     *  into ice. Errors are ignored. */
    static void freezeWater(LevelAccessor world, Entity caster, int radius) {
        try {
            BlockPos center = caster.m_20183_();
            // A radius of 3 scans a 7×7 square, checking 98 blocks across the two layers.
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos p = center.m_7918_(dx, 0, dz);
                    // The inner catch lets one failing block skip only itself and not the rest of
                    // the square.
                    try {
                        if (world.m_8055_(p).m_60713_(Blocks.f_49990_)) {
                            // Flag 3 notifies neighbours and sends the change to clients.
                            world.m_7731_(p, Blocks.f_50354_.m_49966_(), 3);
                        }
                        BlockPos below = center.m_7918_(dx, -1, dz);
                        if (world.m_8055_(below).m_60713_(Blocks.f_49990_)) {
                            world.m_7731_(below, Blocks.f_50354_.m_49966_(), 3);
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception ignored) {}
    }

    /** Hand position in front of the entity, from yaw and pitch. */
    static Vec3 handPos(Entity e) {
        // Adding 90° turns Minecraft yaw into x = -sin(yaw) and z = cos(yaw), which matches the
        // facing direction. Positive pitch looks down, so the height term is subtracted.
        double yaw = Math.toRadians(e.m_146908_() + 90.0F);
        double pitch = Math.toRadians(e.m_146909_());
        // For an entity 0.6 wide, the hand sits 2.1 blocks ahead, and 1.08 up for an entity 1.8
        // tall.
        double forward = 1.5 + e.m_20205_();
        return new Vec3(
            e.m_20185_() + Math.cos(yaw) * Math.cos(pitch) * forward,
            e.m_20186_() + e.m_20206_() * 0.6 + Math.sin(pitch) * -1.0 * forward,
            e.m_20189_() + Math.sin(yaw) * Math.cos(pitch) * forward);
    }

    /**
     * Runs the given particle emitter with the shared particle colour in
     * MapVariables temporarily set to icy blue, then restores the previous
     * colour in a finally-block.
     */
    public static void tintIce(LevelAccessor world, Runnable particles) {
        try {
            JujutsuKaisenModVariables.MapVariables mv =
                JujutsuKaisenModVariables.MapVariables.get(world);
            // The previous colour is saved before overwriting so the finally block can restore it.
            double sr = mv.ParticleR, sg = mv.ParticleG, sb = mv.ParticleB;
            mv.ParticleR = 150; mv.syncData(world);
            mv.ParticleG = 210; mv.syncData(world);
            mv.ParticleB = 255; mv.syncData(world);
            // The finally block restores the colour even if the emitter throws, so other particles
            // are not left blue.
            try {
                particles.run();
            } finally {
                mv.ParticleR = sr; mv.syncData(world);
                mv.ParticleG = sg; mv.syncData(world);
                mv.ParticleB = sb; mv.syncData(world);
            }
        } catch (Exception ignored) {
            particles.run(); // still emit the particles, untinted
        }
    }

    static void stop(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        SkillAnim.resetSkillState(entity);
    }
}
