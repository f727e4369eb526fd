/*
 * Runs a two-phase charged skill on a living caster, with all progress kept in persistent-data
 * tags: start writes them, execute advances them each server tick, and stop clears them. While
 * skill_phase is 0, execute drives the windup and the charge sigil until a release or an ended
 * windup calls beginFire, which samples the sneak state once and stores the mode. After that,
 * TAG_TICK counts up from 1. In the normal mode it schedules bolts through fireBeam; in the
 * sneaking mode it hands off to shiftTick, which steers the caster over a stored ground mark and
 * spawns seeded rods and pillars. Both modes end in finish, which calls stop and applies the
 * cooldown effects.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightPillarEntity;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Light beam barrage.
 *
 * After the charge windup, a normal cast fires a rolling series of bolts from a ring around
 * the caster, ending with a larger finisher bolt and two escorts. If the caster is sneaking
 * when the beam fires, it instead hovers over a ground point and raises light rods and
 * pillars there, ending with a central pillar and an area hit.
 */
public class DaburaLightBeamProcedure {
    /**
     * Persistent-data keys shared by start, execute, beginFire, shiftTick and stop; every value is
     * stored as a double, and the boolean ones use 1.0 and 0.0.
     */
    private static final String TAG_ACTIVE   = "dabura_beam_active";
    private static final String TAG_TICK     = "dabura_beam_tick";
    private static final String TAG_SHOTS    = "dabura_beam_shots";
    private static final String TAG_ANIM     = "dabura_beam_anim";
    private static final String TAG_SIGIL    = "dabura_beam_sigil";
    private static final String TAG_SHIFT    = "dabura_beam_shift";
    private static final String TAG_STARTED  = "dabura_beam_started";
    private static final String TAG_TARGET   = "dabura_beam_target";
    private static final String TAG_SEED     = "dabura_beam_seed";

    /**
     * Value written to TAG_ACTIVE while this skill runs; isActive compares against it, while start
     * refuses any nonzero value, not only this id.
     */
    private static final double SKILL_ID              = 1.0;
    private static final double DURATION              = 44.0;   // regular skill tick cap
    private static final double SHIFT_DURATION        = 28.0;   // ~1.4s at 20 TPS
    /**
     * Lock-on range passed to lockTarget for large bolts and sure-hit aiming.
     */
    private static final double RANGE                 = 30.0;

    /**
     * True only while TAG_ACTIVE holds SKILL_ID; a null entity counts as inactive.
     */
    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    // ------------------------------------------------------------------
    // start
    // ------------------------------------------------------------------
    public static boolean start(LevelAccessor world, Entity entity) {
        // Guard failures return false before any tag is written.
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return false;
        // A cast already marked active cannot be restarted until stop clears the key.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0.0) return false;

        // Resets every counter so leftovers from an earlier cast cannot skip the windup, reuse an
        // old seed or resume a half-finished timeline.
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_STARTED, 0.0);
        entity.getPersistentData().m_128347_(TAG_SHOTS, 0.0);
        entity.getPersistentData().m_128347_(TAG_ANIM, 0.0);
        entity.getPersistentData().m_128347_(TAG_SIGIL, 0.0);
        entity.getPersistentData().m_128347_(TAG_SHIFT, 0.0);
        entity.getPersistentData().m_128347_(TAG_SEED, 0.0);

        // Starts the shared windup, plays the convergence animation on a server level and swings
        // the main hand; execute takes over from the next tick.
        SkillAnim.beginWindup(living);
        if (living.m_9236_() instanceof ServerLevel startLevel) {
            SkillAnim.playAnimation(startLevel, living, "convergence");
        }
        living.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    // ------------------------------------------------------------------
    // execute — server tick
    // ------------------------------------------------------------------
    public static void execute(LevelAccessor world, Entity entity) {
        // A caster that is no longer living or alive ends the skill through stop rather than
        // leaving the tags set.
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
            stop(entity);
            return;
        }
        if (!(world instanceof ServerLevel sl)) return;

        // Phase 0: charge windup.
        if (entity.getPersistentData().m_128459_("skill_phase") == 0.0) {
            double windupTick = entity.getPersistentData().m_128459_("skill_windup");
            Vec3 palms = DaburaLightUtil.palms(living);
            // The charge sound plays once, on the windup tick that reads 0.
            if (windupTick == 0.0) DaburaLightUtil.playCharge(sl, palms.f_82479_, palms.f_82480_, palms.f_82481_);
            float chargeProgress = DaburaLightUtil.chargeProgress(living);
            DaburaLightUtil.syncSigil(sl, living, TAG_SIGIL, palms, chargeProgress, 0, 0.55F);
            double windup = SkillAnim.windupTick(sl, living, false);
            SkillAnim.applySkillCamera(living);
            // Fires on an explicit release, or when windupTick returns a negative value.
            if (SkillAnim.consumeRelease(entity) || windup < 0.0) {
                beginFire(entity, living);
            }
            return;
        }

        // Firing-phase counter: beginFire zeroes it, so the first firing tick reads 1.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1.0;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);
        double power = SkillAnim.power(entity);
        SkillAnim.applySkillCamera(living);

        // If the phase moved past windup without beginFire having run, commit now; this tick only
        // resets the counters, and shots start on the next one.
        if (entity.getPersistentData().m_128459_(TAG_STARTED) != 1.0) {
            // Windup ended without firing yet: commit the beam now.
            beginFire(entity, living);
            return;
        }

        // The mode was fixed by beginFire; from here on the sigil is held at full charge.
        boolean shift = entity.getPersistentData().m_128459_(TAG_SHIFT) == 1.0;
        Vec3 palms = DaburaLightUtil.palms(living);
        DaburaLightUtil.syncSigil(sl, living, TAG_SIGIL, palms, 1.0F, 0, 0.55F);

        if (shift) {
            shiftTick(sl, entity, living, tick, power);
            return;
        }

        // Per-bolt base damage: 16% of the snapshotted base damage times power.
        float dmg = (float) (SkillAnim.baseDamageSnap(entity) * 0.16 * power);
        // Shot count by power: 12 below 1.20, 14 from 1.20, 16 from 1.40.
        int maxShots = power >= 1.40 ? 16 : power >= 1.20 ? 14 : 12;

        if (tick == 1.0) SkillAnim.playFinisher(sl, living, "convergence");

        // Bolts fire only on odd ticks, with index = (tick - 1) / 2: ticks 1, 3 and 5 fire indexes
        // 0, 1 and 2, and with 12 shots the finisher fires at tick 23.
        if (tick >= 1.0 && ((int) tick) % 2 == 1) {
            int index = ((int) tick - 1) / 2;
            if (index < maxShots) {
                // Records how many bolts have fired so far.
                entity.getPersistentData().m_128347_(TAG_SHOTS, index + 1.0);
                fireBeam(sl, living, index, maxShots, dmg, power);
            }
        }
        // Ends 8 ticks after the last shot tick (tick 31 for 12 shots, 39 for 16) or at DURATION,
        // whichever comes first.
        if (tick >= 1.0 + (maxShots - 1) * 2 + 8 || tick >= DURATION) {
            finish(sl, living, false);
        }
    }

    // ------------------------------------------------------------------
    // beginFire
    // ------------------------------------------------------------------
    private static void beginFire(Entity entity, LivingEntity living) {
        // Sneak state is sampled once here; changing it later does not switch modes.
        boolean shift = living.m_6144_();
        SkillAnim.releaseToFire(entity);
        DaburaSkillsUtil.ampStrike(living, 20, 160);
        // Marks the beam committed and restarts the counters so execute's firing timeline begins
        // at tick 1.
        entity.getPersistentData().m_128347_(TAG_STARTED, 1.0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_SHOTS, 0.0);
        entity.getPersistentData().m_128347_(TAG_SHIFT, shift ? 1.0 : 0.0);
        if (shift) {
            // Sneak mode locks a ground point up to 14 blocks along the aim; only X and Z are
            // stored, and shiftTick looks the ground height up again on every tick.
            Vec3 mark = DaburaLightUtil.aimGroundPoint(living, 14.0);
            entity.getPersistentData().m_128347_(TAG_TARGET, mark.f_82479_);
            entity.getPersistentData().m_128347_(TAG_TARGET + "_Z", mark.f_82481_);
            // Seed for shiftTick's rod and pillar layout, drawn once so hash01 gives a fixed
            // layout for the whole cast; shiftTick truncates it to a long.
            entity.getPersistentData().m_128347_(TAG_SEED, Math.random() * 1_000_000);
        }
    }

    // ------------------------------------------------------------------
    // fireBeam — single rolling bolt
    // ------------------------------------------------------------------
    private static void fireBeam(ServerLevel sl, LivingEntity living, int index, int maxShots,
                                  float dmg, double power) {
        // Odd indexes are large bolts and the last index is the finisher; size, speed, trail and
        // damage all follow from those two flags.
        Vec3 look = living.m_20154_().m_82541_();
        boolean large = index % 2 == 1;
        boolean finisher = index == maxShots - 1;
        // At power 1.0 a small bolt gets radius 0.13 * 1.1 = 0.143. maxShots is always even, so
        // the finisher index is odd and also counts as large, but its radius is overridden with
        // 0.30 times the same factor.
        float r = (large ? 0.20f : 0.13f) * (0.9f + (float) power * 0.2f);
        if (finisher) r = 0.30f * (0.9f + (float) power * 0.2f);

        Vec3 eye = living.m_146892_();
        Vec3 side = DaburaLightUtil.sideVector(living);
        Vec3 up = new Vec3(0, 1, 0);
        // Golden-angle helical ring of muzzle positions around and behind the caster.
        double gold = index * 2.39996;
        // Ring radius cycles through three sizes by index % 3 and grows with power: at power 1.0,
        // index 0 gives 1.35 and index 2 gives 2.45.
        double ringR = 1.35 + (index % 3) * 0.55 + (power - 1.0) * 0.6;
        double lateral = Math.cos(gold) * ringR;
        // Keeps every muzzle at least 0.95 off to the side.
        if (Math.abs(lateral) < 0.95) lateral = (lateral >= 0 ? 0.95 : -0.95);
        // Distance behind the eye ranges from 0.8 to 2.6 and comes from the fractional part of
        // index * 0.61; index 1 gives 0.8 + 0.61 * 1.8 = 1.898.
        double behind = 0.8 + ((index * 0.61 % 1.0 + 1.0) % 1.0) * 1.8;
        // Vertical offset combines the ring's sine with a fractional jitter that is shifted by
        // -0.35 and scaled by 0.8.
        double lift = Math.sin(gold) * ringR * 0.55
                + (((index * 0.83 % 1.0 + 1.0) % 1.0) - 0.35) * 0.8;
        Vec3 muzzle = eye
                .m_82549_(look.m_82490_(-behind))
                .m_82549_(side.m_82490_(lateral))
                .m_82549_(up.m_82490_(-0.10 + lift));

        // Large bolts fan out wider and bend toward a locked target; small bolts mostly follow
        // the look direction. With the domain open, every bolt aims straight at the target.
        boolean sureHit = DaburaLightUtil.domainOpen(living);
        // Alternating yaw offsets that repeat every seven bolts.
        double[] fan = {0.0, 1.2, -1.2, 2.5, -2.5, 4.0, -4.0};
        // Spread factor: zero with the domain open, 0.15 for small bolts, and for large bolts 0.35
        // at power 1.0 rising to 1.0 at 1.5. For example, index 3 at power 1.0 gets a yaw of 2.5 *
        // 0.35 = 0.875.
        double fanScale = sureHit ? 0.0 : (large ? 0.35 + 0.65 * (power - 1.0) / 0.5 : 0.15);
        double yaw = fan[index % fan.length] * fanScale;
        Vec3 dir = DaburaLightUtil.spread(look, yaw, -0.30);
        // Only large bolts and sure-hit shots search for a target; sure-hit passes 90 instead of
        // 18.
        LivingEntity lock = (large || sureHit)
                ? DaburaLightUtil.lockTarget(sl, living, RANGE, sureHit ? 90.0 : 18.0)
                : null;
        if (lock != null) {
            // Aims at the target's mid-height; sure-hit bolts take that direction exactly, while
            // others blend it with the look vector using 0.70 and renormalise.
            Vec3 aim = lock.m_20182_().m_82520_(0, lock.m_20206_() * 0.5, 0);
            Vec3 aimDir = aim.m_82546_(muzzle).m_82541_();
            dir = sureHit ? aimDir : look.m_165921_(aimDir, 0.70).m_82541_();
        }
        // Speed is 9.0 for large bolts or 10.5 for small ones at power 1.0, plus 6 per unit of
        // power above 1.0.
        float speed = (large ? 9.0f : 10.5f) + (float) (power - 1.0) * 6.0f;
        float trail = finisher ? 16.0f : (large ? 12.0f : 9.0f);
        // Damage grows 3% per index, and large bolts add 35%, so index 3 deals dmg * 1.35 * 1.09;
        // the finisher ignores this and deals dmg * 3.
        float boltDamage = dmg * (large ? 1.35f : 1.0f) * (1.0f + index * 0.03f);
        if (finisher) boltDamage = dmg * 3.0f;

        DaburaLightBeamEntity.spawnProjectile(sl, living, muzzle, dir, speed, r, trail, 0, boltDamage, false);

        // Finisher: two escort bolts on flanking rays.
        if (finisher) {
            // Escorts start on the mirrored side at 80% of the lateral offset, one 0.15 up and one
            // 0.15 down. They are angled ±22 from the finisher's direction, with 90% speed, 60%
            // radius, 70% trail and half damage.
            for (int k = 0; k < 2; k++) {
                double s = (k == 0 ? 22.0 : -22.0);
                Vec3 escortMuzzle = eye
                        .m_82549_(look.m_82490_(-behind))
                        .m_82549_(side.m_82490_(-lateral * 0.8))
                        .m_82520_(0, 0.15 * (k == 0 ? 1 : -1), 0);
                DaburaLightBeamEntity.spawnProjectile(sl, living, escortMuzzle,
                        DaburaLightUtil.spread(dir, s, 0.0),
                        speed * 0.9f, r * 0.6f, trail * 0.7f, 0, boltDamage * 0.5f, false);
            }
        }

        DaburaLightUtil.playBeam(sl, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                finisher ? 1.5f : (large ? 1.1f : 0.9f), finisher ? 0.75f : (large ? 0.9f : 1.15f));
        DaburaLightUtil.sparkBurst(sl, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                4, 0.18);
        DaburaLightUtil.lightMotes(sl, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_,
                5, 0.35);
        // The swinging hand alternates: off hand for large bolts, main hand for small ones.
        living.m_21011_(large ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND, true);
    }

    // ------------------------------------------------------------------
    // shiftTick
    // ------------------------------------------------------------------
    private static void shiftTick(ServerLevel sl, Entity entity, LivingEntity living,
                                   double tick, double power) {
        // Mark and seed come from beginFire; the ground height is recomputed below the mark each
        // tick, starting from the caster's height.
        double markX = entity.getPersistentData().m_128459_(TAG_TARGET);
        double markZ = entity.getPersistentData().m_128459_(TAG_TARGET + "_Z");
        long seed = (long) entity.getPersistentData().m_128459_(TAG_SEED);
        double ground = DaburaLightUtil.groundBelow(sl, markX, markZ, living.m_20186_());
        // The caster is steered toward a point 7 blocks above that ground.
        double hover = ground + 7.0;
        // Ticks 1 and 14 replay the finisher animation with a solidify effect, first near the
        // ground and then 2.5 above it.
        if (tick == 1.0) {
            SkillAnim.playFinisher(sl, living, "convergence");
            DaburaLightUtil.playSolidify(sl, markX, ground + 0.5, markZ);
        }
        if (tick == 14.0) {
            SkillAnim.playFinisher(sl, living, "convergence");
            DaburaLightUtil.playSolidify(sl, markX, ground + 2.5, markZ);
        }

        Vec3 v = living.m_20184_();
        double dx = markX - living.m_20185_();
        double dz = markZ - living.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Horizontal pull toward the mark is 20% of the distance per tick, capped at 0.30 (reached
        // from 1.5 blocks out), and zero inside 0.05.
        double mx = horizontal > 0.05 ? dx / horizontal * Math.min(0.30, horizontal * 0.20) : 0.0;
        double mz = horizontal > 0.05 ? dz / horizontal * Math.min(0.30, horizontal * 0.20) : 0.0;
        // Climbs only while below hover height, by a quarter of the gap capped at 0.50: 4 blocks
        // below gives 1.0, which is capped to 0.50.
        double my = living.m_20186_() < hover ? Math.min(0.50, (hover - living.m_20186_()) * 0.25) : 0.0;
        // Horizontal velocity is replaced outright, while the existing vertical velocity keeps
        // only a quarter, which damps falling and overshoot.
        living.m_20334_(mx, v.f_82480_ * 0.25 + my, mz);
        living.f_19812_ = true;
        living.f_19864_ = true;
        living.f_19789_ = 0.0f;

        // Every fourth tick draws a particle line from the palms to the mark.
        if (((int) tick) % 4 == 0) {
            DaburaLightUtil.lineParticles(sl, DaburaLightUtil.palms(living),
                    new Vec3(markX, ground + 0.2, markZ), 8, 0.06);
        }
        // Ticks 2 to 17 spawn one rod each, with indexes 0 to 15.
        if (tick >= 2.0 && tick <= 17.0) spawnRod(sl, living, seed, (int) tick - 2, markX, ground, markZ, power);
        // Odd ticks 3 to 25 raise 12 pillars, steps 0 to 11. step / 4 gives rings 0, 1 and 2: ring
        // 0 sits 1.15 to 1.70 from the mark, and rings 1 and 2 sit 2.35 to 3.30. Angles rotate by
        // step * 0.9, plus 0.55 outside ring 0.
        if (tick >= 3.0 && tick <= 25.0 && ((int) tick) % 2 == 1) {
            int step = ((int) tick - 3) / 2;
            int ring = step / 4;
            double a = hash01(seed, step, 11) * Math.PI * 2.0
                    + (ring == 0 ? 0 : 0.55) + step * 0.9;
            double rr = ring == 0 ? 1.15 + hash01(seed, step, 23) * 0.55
                    : 2.35 + hash01(seed, step, 23) * 0.95;
            double px = markX + Math.cos(a) * rr;
            double pz = markZ + Math.sin(a) * rr;
            // Each pillar stands on its own ground height, searched from one block above the
            // mark's ground.
            double py = DaburaLightUtil.groundBelow(sl, px, pz, ground + 1.0);
            // Height is 4.6 + 1.8 * power plus up to 1.8 at random, giving 6.4 to 8.2 at power
            // 1.0.
            float h = (float) (4.6 + power * 1.8 + hash01(seed, step, 37) * 1.8);
            float d = (float) (SkillAnim.baseDamageSnap(living) * 0.38 * power);
            DaburaLightPillarEntity.spawn(sl, living, new Vec3(px, py, pz), 0, h, 0.14f, d, 150);
            sl.m_8767_(ParticleTypes.f_123810_,
                    px, py + 0.15, pz, 3, 0.16, 0.10, 0.16, 0.01);
        }
        // Tick 20 adds the central pillar, thicker and taller (7.0 + 2.2 * power), plus a
        // 4.2-radius area hit at 30% of base damage times power.
        if (tick == 20.0) {
            float h = (float) (7.0 + power * 2.2);
            DaburaLightPillarEntity.spawn(sl, living, new Vec3(markX, ground, markZ),
                    0, h, 0.20f, (float) (SkillAnim.baseDamageSnap(living) * 0.55 * power), 170);
            DaburaLightUtil.playSolidify(sl, markX, ground + 1.5, markZ);
            DaburaLightUtil.impactBurst(sl, new Vec3(markX, ground + 0.4, markZ), 0.8, true);
            DaburaLightUtil.areaHit(sl, living, new Vec3(markX, ground + 1.0, markZ), 4.2,
                    (float) (SkillAnim.baseDamageSnap(living) * 0.30 * power), 0.40);
        }
        if (((int) tick) % 4 == 0) DaburaLightUtil.lightMotes(sl, markX, ground + 1.0, markZ, 2, 0.8);
        // Ends at tick 28 after giving the caster a 60-tick effect.
        if (tick >= SHIFT_DURATION) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false));
            finish(sl, living, true);
        }
    }

    /**
     * Places one rod at a seeded spot 0.25 to 1.70 from the centre and up to 4.5 + 1.5 * power
     * above ground, pointing along a seeded yaw (0 to 360 degrees) and pitch (±35 degrees). The
     * same seed and index always give the same rod.
     */
    private static void spawnRod(ServerLevel sl, LivingEntity living, long seed, int index,
                                  double centerX, double ground, double centerZ, double power) {
        double a = hash01(seed, index, 3) * Math.PI * 2.0;
        double rr = 0.25 + hash01(seed, index, 5) * 1.45;
        double y = ground + hash01(seed, index, 7) * (4.5 + power * 1.5);
        double yaw = hash01(seed, index, 13) * 360.0;
        double pitch = (hash01(seed, index, 17) - 0.5) * 70.0;
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        // Unit vector from yaw and pitch: yaw 0 with pitch 0 points along +Z, and a positive pitch
        // points downward.
        Vec3 dir = new Vec3(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad),
                Math.cos(yawRad) * Math.cos(pitchRad)).m_82541_();
        Vec3 pos = new Vec3(centerX + Math.cos(a) * rr, y, centerZ + Math.sin(a) * rr);
        float r = (float) (0.06 + hash01(seed, index, 31) * 0.025);
        DaburaLightBeamEntity.spawnProjectile(sl, living, pos, dir,
                1.6f + (float) hash01(seed, index, 29) * 1.4f, r, 10.0f, 0);
    }

    // Deterministic pseudo-random value in [0, 1] from seed, index and salt.
    private static double hash01(long seed, int index, int salt) {
        // Mixes seed, index and salt, then scrambles the result with xor-shift and multiply
        // rounds; different salts give unrelated values for the same index.
        long h = seed + 42470972311L + index * 3266489909L + salt * 374761393L;
        h ^= h >>> 30; h *= 861740549572283995L;
        h ^= h >>> 27; h *= -7723592293110705685L;
        h ^= h >>> 31;
        // Keeps 21 bits and divides by 2^21 - 1, so both 0 and 1 can be returned.
        return (h >>> 11 & 0x1FFFFFL) / 2097151.0;
    }

    /**
     * Shared ending for both modes; the finisher animation is held 12 ticks in sneak mode and 10
     * otherwise.
     */
    private static void finish(ServerLevel sl, LivingEntity living, boolean shift) {
        SkillAnim.stopAfterFinisher(living, shift ? 12 : 10);
        // stop runs before the effect changes, so the tags are cleared even if those calls throw;
        // their exceptions are swallowed.
        stop(living);
        try {
            living.m_21195_(MobEffects.f_19597_);
            // Non-creative casters get a 100-tick cooldown effect.
            if (!SkillAnim.isCreative(living)) {
                living.m_7292_(new MobEffectInstance(
                        JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                        100, 0, false, false));
            }
        } catch (Exception ignored) {}
    }

    // ------------------------------------------------------------------
    // stop
    // ------------------------------------------------------------------
    static void stop(Entity entity) {
        // Clears this skill's tags, the shared skill state, the sigil and the animation; execute
        // calls it when the caster is gone, and finish calls it at the end.
        if (entity == null) return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0.0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_STARTED, 0.0);
        entity.getPersistentData().m_128347_(TAG_SHOTS, 0.0);
        entity.getPersistentData().m_128347_(TAG_ANIM, 0.0);
        entity.getPersistentData().m_128347_(TAG_SHIFT, 0.0);
        entity.getPersistentData().m_128347_(TAG_SEED, 0.0);
        SkillAnim.resetSkillState(entity);
        DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
        SkillAnim.stopAnimation(entity);
    }
}
