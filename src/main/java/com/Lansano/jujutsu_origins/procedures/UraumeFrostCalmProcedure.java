/*
 * Runs a channelled frost breath for a living entity on the server, with all run state kept as
 * doubles in the entity's persistent data. start claims the shared uraume_active key and resets
 * the counters, and each later execute call counts as one tick: windup first, then breath ticks
 * that widen the range, spawn mist and spikes, freeze targets in a cone and push a front forward.
 * The run ends when the front touches a valid target, giving a burst and a small zone, or at tick
 * 48, leaving a larger zone; both paths call stop and add a cooldown outside creative.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.FrostMistEntity;
import com.Lansano.jujutsu_origins.entity.UraumeFrostZoneEntity;
import com.Lansano.jujutsu_origins.entity.UraumeGroundSpikeEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 静寂凝霜 — 口元から凍結ブレスを最大48tick照射する技。
 * ブレスの前進面が敵に触れると炸裂して凍結域を残し、触れなければ照射終了時に前方へ凍結域を残す。
 */
public class UraumeFrostCalmProcedure {

    /**
     * uraume_active holds the id of whichever skill is running, so it is shared state that blocks
     * a new start while any id is set.
     */
    private static final String TAG_ACTIVE      = "uraume_active";
    private static final String TAG_TICK        = "uraume_tick";
    private static final String TAG_FRONT       = "uraume_calm_front";
    /**
     * Checked before the front logic runs; detonation sets it just before stop zeroes all four
     * keys.
     */
    private static final String TAG_DETONATED   = "uraume_calm_hit";

    /**
     * Written to uraume_active by start and matched exactly by isActive.
     */
    private static final double SKILL_ID             = 2.0;
    /**
     * In ticks: the range growth and the front's target distance both peak at tick 48, and the run
     * ends there.
     */
    private static final double DURATION             = 48.0;
    private static final double CONE_HALF_ANGLE_DEG  = 24.0;     // ブレス円錐の半角
    private static final double FRONT_BASE_SPEED     = 0.9;      // 前進面の基本速度
    private static final double FRONT_RADIUS         = 3.5;      // 前進面の凍結・接触半径
    private static final double BREATH_MIN           = 9.0;      // 最小射程
    private static final double BREATH_MAX           = 26.0;     // 最大射程

    /**
     * True only when uraume_active holds exactly this skill's id, so another skill's id in the
     * same key reads as inactive.
     */
    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
    }

    /**
     * Returns false and changes nothing on the client, for a dead or non-living entity, or when
     * uraume_active is non-zero. On success it zeroes tick, front and detonation values before
     * windup, so values left from an earlier run cannot carry over.
     */
    public static boolean start(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return false;
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128347_(TAG_FRONT, 0.0);
        entity.getPersistentData().m_128347_(TAG_DETONATED, 0.0);
        SkillAnim.beginWindup(le);
        le.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    /**
     * A dead or non-living caster is stopped at once; client-side calls and worlds that are not a
     * ServerLevel return without touching any state.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) { stop(entity); return; }
        if (!(world instanceof ServerLevel sl)) return;

        // While skill_phase is 0 the call only advances the windup. A negative windupTick result
        // ends the windup, and the tick counter is zeroed so the first counted breath tick is 1.
        if (entity.getPersistentData().m_128459_("skill_phase") == 0.0) {
            double pw = SkillAnim.windupTick(sl, le, true);
            if (pw < 0) {
                SkillAnim.releaseToFire(entity);
                entity.getPersistentData().m_128347_(TAG_TICK, 0);
            }
            return;
        }

        // Incremented before any use, so the first breath call sees tick 1.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);

        if (tick <= 1) { // 初回tick: アニメ・減速・効果音
            SkillAnim.playAnimation(sl, entity, "cursed_speech_hold");
            // Slowness lasts 58 ticks at amplifier 2, ten more than the breath; both end paths and
            // stop remove it early.
            le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) (DURATION + 10), 2, false, false));
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    ModSounds.URAUME_FROST_CALM.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 1.0F);
            sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    SoundEvents.f_12558_, SoundSource.PLAYERS, 0.8F, 1.0F);
        }

        double p = SkillAnim.power(entity); // 溜め出力（射程・ダメージに掛かる）
        // With power 1: at tick 24, tu and ease are both 0.5, so range is 9 + 17 × 0.5 = 17.5; at
        // tick 12 ease is about 0.156 and range about 11.7. With power 1.2 at tick 48 the raw 31.2
        // is capped to 26.
        double tu = Math.min(1.0, tick / DURATION);
        double ease = smoothstep(0, 1, tu);
        // 射程は BREATH_MIN から BREATH_MAX へ伸び、出力を掛けて BREATH_MAX で頭打ち
        double range = Math.min(BREATH_MAX, (BREATH_MIN + (BREATH_MAX - BREATH_MIN) * ease) * p);

        // Recomputed every tick, so the breath follows where the caster currently looks.
        Vec3 mouth = mouthPos(entity);
        Vec3 dir = entity.m_20154_().m_82541_();

        // 口元の煙
        if (((int) tick) % 4 == 0) {
            sl.m_8767_(ParticleTypes.f_175821_,
                    mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 2, 0.25, 0.15, 0.25, 0.01);
            sl.m_8767_(ParticleTypes.f_123796_,
                    mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0.15, 0.10, 0.15, 0.005);
        }
        // ブレス本体: 射程内の沿線へ霧を吹き込む
        if (((int) tick) % 2 == 0) {
            // Two puffs every other tick; with range 17.5, s falls in [1, 17.5). At s = 10 the
            // sideways jitter spans 1.95 blocks, the puff size is 4.8 and its lifetime 33 ticks.
            for (int k = 0; k < 2; k++) {
                double s = 1.0 + Math.random() * Math.max(1, range - 1);   // 沿線位置
                Vec3 c = mouth.m_82549_(dir.m_82490_(s));
                double spread = 0.35 + s * 0.16;                            // 遠ほど横に膨らむ
                Vec3 vel = dir.m_82490_(0.55 + 0.35 * (s / Math.max(1, range)))
                        .m_82520_(0, 0.02, 0);                              // 遠いほど速く流れる
                FrostMistEntity.puff(sl, le, new Vec3(
                        c.f_82479_ + (Math.random() - 0.5) * spread,
                        c.f_82480_ + (Math.random() - 0.5) * spread * 0.5,
                        c.f_82481_ + (Math.random() - 0.5) * spread),
                        vel, (float) (2.6 + s * 0.22), (int) (26 + s * 0.7));
            }
        }
        // 前進面付近の地面に氷棘を生やす
        double frontForSpikes = entity.getPersistentData().m_128459_(TAG_FRONT);
        // Reads the front stored on an earlier tick, so spikes only appear once the front has
        // reached 2 blocks. Each spike lands within 1.5 blocks of that front along the line,
        // clamped to between 1 and range, then shifted up to 1.1 blocks in x and z.
        if (((int) tick) % 6 == 0 && range >= 3 && frontForSpikes >= 2) {
            for (int k = 0; k < 2; k++) {
                double s = Math.max(1.0, frontForSpikes - 1.5 + Math.random() * 3.0);
                s = Math.min(s, range);
                Vec3 g = mouth.m_82549_(dir.m_82490_(s));
                // Y is set to 0 because snapGround searches around the caster's feet height
                // instead.
                g = new Vec3(g.f_82479_ + (Math.random() - 0.5) * 2.2, 0,
                        g.f_82481_ + (Math.random() - 0.5) * 2.2);
                Vec3 gp = snapGround(sl, g, entity.m_20186_());
                if (gp != null) UraumeGroundSpikeEntity.grow(sl, gp, 1.0F);
            }
        }

        // ── ブレス円錐内の敵を毎tick凍結 ──
        float dmg = UraumeFrostUtil.scaledFreeze(le, 0.5F, 3.0F) * (float) SkillAnim.power(entity);
        // The query box is a cube of half-size range + 1 around the mouth; the distance and angle
        // checks below trim it to the cone.
        for (Entity e : sl.m_6443_(Entity.class,
                new AABB(mouth, mouth).m_82400_(range + 1), x -> true)) {
            if (!(e instanceof LivingEntity target)) continue;
            if (e == entity || !target.m_6084_()) continue;
            // The caster, dead entities, creative or spectator players and the caster's allies are
            // skipped; the front and burst searches repeat this filter.
            if (target instanceof Player ph && (ph.m_7500_() || ph.m_5833_())) continue;
            if (target.m_7307_(entity)) continue;
            // Aims at the target's vertical middle, not its feet.
            Vec3 to = new Vec3(target.m_20185_() - mouth.f_82479_,
                    target.m_20186_() + target.m_20206_() * 0.5 - mouth.f_82480_,
                    target.m_20189_() - mouth.f_82481_);
            double d = to.m_82553_();
            // Skipping targets closer than 0.4 also keeps the normalize below away from a
            // near-zero vector.
            if (d > range || d < 0.4) continue;
            // Clamping the dot product to [-1, 1] stops rounding from making acos return NaN. A
            // target 10 blocks ahead and 4 to the side sits at about 21.8 degrees and is hit; 5 to
            // the side gives about 26.6 degrees and is skipped.
            double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, to.m_82541_().m_82526_(dir)))));
            if (angle > CONE_HALF_ANGLE_DEG) continue;
            UraumeFrostUtil.frostTouchLong(sl, entity, target, 2, dmg, 100);
        }

        // ── 前進面: 最初に接触した敵で炸裂 ──
        if (tick >= 5 && entity.getPersistentData().m_128459_(TAG_DETONATED) == 0) {
            // From tick 5 the front advances at most 0.9 + 0.6 × ease per tick, never past range ×
            // tick / 48. At tick 5 with power 1, range is about 9.5, that cap about 0.99 and the
            // step about 0.92, so the front sits at 0.92.
            double prevFront = entity.getPersistentData().m_128459_(TAG_FRONT);
            double targetFront = range * Math.min(1.0, tick / DURATION);
            double front = Math.min(targetFront, prevFront + FRONT_BASE_SPEED + 0.6 * ease);
            entity.getPersistentData().m_128347_(TAG_FRONT, front);

            // frontPos keeps the mouth height; the ground freeze below uses the caster's feet
            // height instead.
            Vec3 frontPos = mouth.m_82549_(dir.m_82490_(front));
            // 前進面の地面を凍らせる
            UraumeFrostUtil.frostGroundAbsolute(sl,
                    new Vec3(frontPos.f_82479_, entity.m_20186_(), frontPos.f_82481_), FRONT_RADIUS);
            sl.m_8767_(ParticleTypes.f_175821_,
                    frontPos.f_82479_, frontPos.f_82480_, frontPos.f_82481_, 6, 1.0, 0.8, 1.0, 0.05);
            sl.m_8767_(ParticleTypes.f_123754_,
                    frontPos.f_82479_, frontPos.f_82480_, frontPos.f_82481_, 3, 0.8, 0.6, 0.8, 0.06);

            // 前進面に接触した最初の敵を探す
            LivingEntity contact = null;
            // Takes the first matching entity in query order, not the nearest, from a cube of
            // half-size 3.5 around the front.
            for (Entity e : sl.m_6443_(Entity.class,
                    new AABB(frontPos, frontPos).m_82400_(FRONT_RADIUS), x -> true)) {
                if (!(e instanceof LivingEntity t)) continue;
                if (e == entity || !t.m_6084_()) continue;
                if (t instanceof Player ph2 && (ph2.m_7500_() || ph2.m_5833_())) continue;
                if (t.m_7307_(entity)) continue;
                contact = t; break;
            }
            if (contact != null) {
                // The contact gets a touch with argument 6, then the burst hits everything within
                // 4.5, the contact included, and stop clears the keys before the zone and cooldown
                // are applied. The return skips the line freeze and the end-of-breath code for
                // this tick.
                UraumeFrostUtil.frostTouchLong(sl, entity, contact, 6, dmg, 100);
                detonateBurst(sl, le, frontPos);
                entity.getPersistentData().m_128347_(TAG_DETONATED, 1.0);
                stop(entity);
                // 炸裂地点に凍結域を残す
                UraumeFrostZoneEntity.frostZone(sl, le, new Vec3(frontPos.f_82479_, entity.m_20186_(), frontPos.f_82481_),
                        4.0F, 160, UraumeFrostUtil.scaledFreeze(le, 0.4F, 2.0F));
                // The 160-tick cooldown is not applied when SkillAnim reports creative mode.
                le.m_21195_(MobEffects.f_19597_);
                if (!SkillAnim.isCreative(entity))
                    le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 160, 0, false, false));
                return;
            }
        }

        // ブレス線に沿って地面を凍らせる
        if (((int) tick) % 3 == 0 && range >= 2) {
            // Every third tick, patches of radius 1.6 are frozen 3 blocks apart from 2 blocks out;
            // range 17.5 gives points at 2, 5, 8, 11, 14 and 17.
            for (double s = 2; s <= range; s += 3.0) {
                Vec3 gp = mouth.m_82549_(dir.m_82490_(s));
                UraumeFrostUtil.frostGroundAbsolute(sl,
                        new Vec3(gp.f_82479_, entity.m_20186_(), gp.f_82481_), 1.6);
            }
        }

        // Reached only without a detonation; this zone sits 5 blocks ahead with radius 5 for 240
        // ticks, larger and longer than the detonation zone.
        if (tick >= DURATION) {
            // 照射終了: 前方に凍結域を残してクールダウン
            stop(entity);
            Vec3 zoneAt = mouth.m_82549_(dir.m_82490_(5.0));
            UraumeFrostZoneEntity.frostZone(sl, le, new Vec3(zoneAt.f_82479_, entity.m_20186_(), zoneAt.f_82481_),
                    5.0F, 240, UraumeFrostUtil.scaledFreeze(le, 0.4F, 2.0F));
            le.m_21195_(MobEffects.f_19597_);
            if (!SkillAnim.isCreative(entity))
                le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 160, 0, false, false));
        }
    }

    /** 前進面の炸裂: 周囲の敵を凍結し、地面を凍らせて氷棘を散らす */
    private static void detonateBurst(ServerLevel sl, LivingEntity caster, Vec3 at) {
        // Burst damage uses its own scaledFreeze bounds and, unlike the breath, is not multiplied
        // by power.
        float waveDmg = UraumeFrostUtil.scaledFreeze(caster, 0.7F, 4.0F);
        // 半径4.5内の敵を凍結
        for (Entity e : sl.m_6443_(Entity.class,
                new AABB(at, at).m_82400_(4.5), x -> true)) {
            if (!(e instanceof LivingEntity t)) continue;
            if (e == caster || !t.m_6084_()) continue;
            if (t instanceof Player ph && (ph.m_7500_() || ph.m_5833_())) continue;
            if (t.m_7307_(caster)) continue;
            UraumeFrostUtil.frostTouchLong(sl, caster, t, 8, waveDmg, 100);
        }
        // 地面凍結＋棘の散開
        UraumeFrostUtil.frostGroundAbsolute(sl, new Vec3(at.f_82479_, caster.m_20186_(), at.f_82481_), 4.0);
        // Five spikes at 72-degree steps, each turned by up to 0.5 radians and placed 1.5 to 3.5
        // blocks from the centre; a spike is skipped when no ground is found.
        for (int i = 0; i < 5; i++) {
            double ang = Math.PI * 2 * i / 5.0 + Math.random() * 0.5;
            double rr = 1.5 + Math.random() * 2.0;
            Vec3 g = new Vec3(at.f_82479_ + Math.sin(ang) * rr, 0, at.f_82481_ + Math.cos(ang) * rr);
            Vec3 gp = snapGround(sl, g, caster.m_20186_());
            if (gp != null) UraumeGroundSpikeEntity.grow(sl, gp, 1.0F);
        }
        sl.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_, at.f_82481_, 30, 1.6, 1.2, 1.6, 0.1);
        sl.m_8767_(ParticleTypes.f_123754_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 1.2, 1.0, 1.2, 0.12);
        sl.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        UraumeFrostUtil.playShatter(sl, at.f_82479_, at.f_82480_, at.f_82481_, 1.3F);
    }

    /**
     * Scans nine blocks in the column, from two above refY down to six below, and returns the
     * centre of the first air block resting on a non-air block that passes the further state
     * check, at that block's bottom height. Returns null when no such spot exists or a block
     * lookup throws.
     */
    private static Vec3 snapGround(ServerLevel sl, Vec3 g, double refY) {
        BlockPos base = BlockPos.m_274561_(g.f_82479_, refY, g.f_82481_);
        for (int dy = 2; dy >= -6; dy--) {
            BlockPos p = base.m_7918_(0, dy, 0);
            try {
                if (sl.m_8055_(p).m_60795_()
                        && !sl.m_8055_(p.m_7495_()).m_60795_()
                        && sl.m_8055_(p.m_7495_()).m_60804_(sl, p.m_7495_()))
                    return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
            } catch (Exception ignored) { return null; }
        }
        return null;
    }

    /**
     * Starts at eye height, moves 0.6 blocks along the look direction and drops 0.15, so effects
     * start just in front of the face.
     */
    private static Vec3 mouthPos(Entity entity) {
        Vec3 eye = new Vec3(entity.m_20185_(), entity.m_20186_() + entity.m_20192_(), entity.m_20189_());
        Vec3 look = entity.m_20154_().m_82541_();
        return eye.m_82549_(look.m_82490_(0.6)).m_82520_(0, -0.15, 0);
    }

    /**
     * Clamps x into [0, 1] relative to a and b, then applies 3t² − 2t³; t = 0.5 gives 0.5 and t =
     * 0.25 about 0.156.
     */
    private static double smoothstep(double a, double b, double x) {
        double t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Package-visible, so other code in the package can cancel the skill. Zeroing all four keys
     * frees uraume_active for the next start; it then ends the animation, resets SkillAnim's state
     * and removes slowness.
     */
    static void stop(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0);
        entity.getPersistentData().m_128347_(TAG_FRONT, 0.0);
        entity.getPersistentData().m_128347_(TAG_DETONATED, 0.0);
        SkillAnim.stopAnimation(entity);
        SkillAnim.resetSkillState(entity);
        if (entity instanceof LivingEntity le)
            le.m_21195_(MobEffects.f_19597_);
    }
}
