package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightPillarEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightTowerEntity;
import com.Lansano.jujutsu_origins.entity.DaburaSigilEntity;
import com.Lansano.jujutsu_origins.network.DaburaAnimPacket;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.Collections;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Dabura — Hard Light. A windup gathers a {@link DaburaSigilEntity} circle at the
 * aimed spot; on release either a series of crossing {@link DaburaLightPillarEntity}
 * blades cut the locked target, or, when sneaking, the caster blinks onto a rising
 * {@link DaburaLightTowerEntity}.
 */
public class DaburaHardLightProcedure {
    private static final String TAG_ACTIVE = "dabura_hardlight_active";
    private static final String TAG_TICK = "dabura_hardlight_tick";
    private static final String TAG_MARK = "dabura_hardlight_mark";
    private static final String TAG_TARGET = "dabura_hardlight_target";
    private static final String TAG_COUNT = "dabura_hardlight_count";
    private static final String TAG_INDEX = "dabura_hardlight_index";
    private static final String TAG_STARTED = "dabura_hardlight_started";
    private static final String TAG_SIGIL = "dabura_hardlight_sigil";
    private static final String TAG_SHIFT = "dabura_hardlight_shift";
    private static final String TAG_TOWER = "dabura_hardlight_tower";
    // Tower position, ground level and start / max heights
    private static final String TAG_TX = "dabura_hardlight_tx";
    private static final String TAG_TG = "dabura_hardlight_tg";
    private static final String TAG_TZ = "dabura_hardlight_tz";
    private static final String TAG_TSTART = "dabura_hardlight_tstart";
    private static final String TAG_TMAX = "dabura_hardlight_tmax";

    // Hard Light tower ascent backstop. 130 ticks ≈ 6.5s.
    private static final double TOWER_TIMEOUT = 130.0;

    /**
     * Value written to TAG_ACTIVE while this skill runs; isActive matches it exactly, and stop
     * writes 0 back.
     */
    private static final double SKILL_ID = 3.0; // Hard Light
    /**
     * The cut normally ends earlier: with 2 crosses (4 blades) at tick 4 + 3*4 + 8 = 24, with 4
     * crosses (8 blades) at tick 40. This cap ends it at tick 48 whatever TAG_COUNT holds.
     */
    private static final double DURATION = 48.0; // ~2.4 s backstop for the cut phase

    //region Gating & integration-hook surface
    public static boolean isActive(Entity entity) {
        if (entity == null) return false;
        return (entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID);
    }

    public static boolean start(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return false;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return false;
        // Any non-zero TAG_ACTIVE means a cast is already running, so a second start is refused
        // until stop clears it.
        if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) return false;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_TARGET, -1);
        entity.getPersistentData().m_128347_(TAG_COUNT, 0);
        entity.getPersistentData().m_128347_(TAG_INDEX, 0);
        entity.getPersistentData().m_128347_(TAG_STARTED, 0);
        entity.getPersistentData().m_128347_(TAG_SIGIL, 0);
        entity.getPersistentData().m_128347_(TAG_SHIFT, 0);
        entity.getPersistentData().m_128347_(TAG_TOWER, -1);
        // mark the locked/aim floor point so the charge circle gathers where he looked
        LivingEntity target = viewLock(world, le);
        // The mark uses only the x and z parts of the look vector, so a steep downward look puts
        // it closer than 10 blocks. At a look with horizontal length 0.5 it lands 5 blocks out.
        entity.getPersistentData().m_128347_(TAG_MARK, target != null ? target.m_20185_() : le.m_20185_() + le.m_20154_().f_82479_ * 10.0);
        entity.getPersistentData().m_128347_(TAG_MARK + "_Z", target != null ? target.m_20189_() : le.m_20189_() + le.m_20154_().f_82481_ * 10.0);
        SkillAnim.beginWindup(le);
        if (le.m_9236_() instanceof ServerLevel start) SkillAnim.playAnimation(start, le, "dismantle_2");
        le.m_21011_(InteractionHand.MAIN_HAND, true);
        return true;
    }

    public static void execute(LevelAccessor world, Entity entity) {
        if (entity == null || world.m_5776_()) return;
        // A caster that fails the check mid-cast has all skill state cleared rather than left
        // half-running.
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) { stop(entity); return; }

        if (!(world instanceof ServerLevel sl)) return;

        // The windup branch runs while skill_phase reads 0; every other value goes on to firing.
        if (entity.getPersistentData().m_128459_("skill_phase") == 0.0) {
            double windupTick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
            entity.getPersistentData().m_128347_(TAG_TICK, windupTick);
            // re-lock the floor mark every 5 ticks so it follows his gaze
            if ((int) windupTick % 5 == 1) refreshMark(world, entity, le);
            // the charge circle gathers at the locked / aimed spot
            Vec3 markP = markPos(entity, le).m_82520_(0, 1.4, 0);
            DaburaLightUtil.syncSigil(sl, le, TAG_SIGIL, markP, DaburaLightUtil.chargeProgress(le), 0, 0.8f);
            double power = SkillAnim.windupTick(sl, le, false);
            SkillAnim.applySkillCamera(le);
            // keep charging until released, unless the windup returns a negative result
            if (!SkillAnim.consumeRelease(entity) && !(power < 0.0)) return;
            beginFire(sl, entity, le);
            return;
        }

        // If the phase has moved past windup without beginFire having run, fire now so the cut or
        // tower state is always set up first.
        if (entity.getPersistentData().m_128459_(TAG_STARTED) != 1) {
            beginFire(sl, entity, le);
            return;
        }

        // beginFire reset TICK to 0, so the first firing tick seen here is 1.
        double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
        entity.getPersistentData().m_128347_(TAG_TICK, tick);
        double power = SkillAnim.power(entity);
        SkillAnim.applySkillCamera(le);

        // Blade firing uses a count of at least 1, while the end timing below uses at least 2
        // bars.
        int count = Math.max(1, (int) entity.getPersistentData().m_128459_(TAG_COUNT));
        int index = (int) entity.getPersistentData().m_128459_(TAG_INDEX);

        // ===== BLINK-TOWER ASCENT (sneak-cast) =====
        if (entity.getPersistentData().m_128459_(TAG_SHIFT) == 1.0) {
            towerTick(sl, entity, le, tick, power);
            return;
        }

        // ====== CUT PHASE: one blade every 4 ticks, alternating sides ======
        int totalBars = Math.max(2, (int) entity.getPersistentData().m_128459_(TAG_COUNT));
        // Blade i is due at tick 4 + 4*i, giving ticks 4, 8, 12 and so on. At most one blade is
        // raised per tick because INDEX moves up by one.
        double barTick = 4 + index * 4.0;
        if (tick >= barTick && index < count) {
            raiseBlade(sl, entity, le, power, index);
            entity.getPersistentData().m_128347_(TAG_INDEX, index + 1);
        }

        // ---- culmination: when the last slash lands (or the cut times out), finish ----
        if (tick >= 4 + (totalBars - 1) * 4.0 + 8 || tick >= DURATION) {
            SkillAnim.stopAfterFinisher(entity, 10);
            stop(entity);
            try {
                le.m_21195_(MobEffects.f_19597_);
                if (!SkillAnim.isCreative(le))
                    le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 240, 0, false, false));
            } catch (Exception ignored) {}
        }
    }

    private static void beginFire(ServerLevel sl, Entity entity, LivingEntity le) {
        // the release → the cut. Power scales the crossing count.
        double power = SkillAnim.power(entity);
        // Power is captured before releaseToFire and drives both the cross count and the tower
        // height.
        SkillAnim.releaseToFire(entity);
        DaburaSkillsUtil.ampStrike(le, 25, 220);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_STARTED, 1.0);
        // Power of 1.4 or more gives 4 crosses, 1.2 or more gives 3, anything less gives 2. Each
        // cross takes two blades (+45° then −45°), hence crosses * 2.
        int crosses = power >= 1.4 ? 4 : (power >= 1.2 ? 3 : 2);
        entity.getPersistentData().m_128347_(TAG_COUNT, crosses * 2);
        entity.getPersistentData().m_128347_(TAG_INDEX, 0.0);
        // the gather completes — the charge circle goes away
        DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
        LivingEntity target = viewLock(entity.m_9236_(), le);
        // Stored as an entity id, with -1 for no target. lockedTarget re-resolves and re-validates
        // it for every blade.
        entity.getPersistentData().m_128347_(TAG_TARGET, target != null ? target.m_19879_() : -1);
        DaburaLightUtil.playCharge(sl, le.m_20185_(), le.m_20186_() + 1, le.m_20189_());
        if (le.m_6144_()) {
            // sneaking — the tower ascent
            planTower(sl, entity, le, target, power);
            le.m_21011_(InteractionHand.MAIN_HAND, true);
        } else {
            // otherwise — the crossing cuts
            SkillAnim.playFinisher(sl, entity, "stone_throwing");
            le.m_21011_(InteractionHand.MAIN_HAND, true);
        }
    }

    // ── BLINK TOWER ── a solid light tower raised under the caster ──

    /**
     * Plans the tower: placed under the locked target (start height fitted to its
     * body) or at the aim point, with a power-scaled total height capped by the
     * free space overhead.
     */
    private static void planTower(ServerLevel sl, Entity entity, LivingEntity le, LivingEntity target, double power) {
        CompoundTag pd = entity.getPersistentData();
        double x, z, ground, startH;
        if (target != null) {
            x = target.m_20185_(); z = target.m_20189_();
            ground = DaburaLightUtil.groundBelow(sl, x, z, target.m_20186_() + 0.5);
            // Start height sits just over the target's head: a target standing on the ground with
            // height 1.8 gives 0 + 1.8 + 0.4 = 2.2. It is clamped to 2..8.
            startH = target.m_20186_() - ground + target.m_20206_() + 0.4;
            startH = Math.max(2.0, Math.min(8.0, startH));
        } else {
            Vec3 aim = aimPoint(sl, le, 26.0);
            x = aim.f_82479_; z = aim.f_82481_;
            ground = DaburaLightUtil.groundBelow(sl, x, z, aim.f_82480_ + 1.0);
            startH = 0.6;
        }
        // desired height grows with power, then is capped to the nearest roof so
        // the top stays clear of any low ceiling
        double desired = 20.0 + (power - 1.0) * 16.0;
        double room = clearanceAbove(sl, x, ground + startH, z, 34.0);
        // Growth above startH is limited to room − 2.2 and never negative. For example, startH
        // 2.2, desired 20 and room 10 give maxH 10.0. With room under 2.2 the tower stays at
        // startH.
        double maxH = startH + Math.max(0.0, Math.min(desired - startH, room - 2.2));
        pd.m_128347_(TAG_SHIFT, 1);
        pd.m_128347_(TAG_TOWER, -1);
        pd.m_128347_(TAG_TX, x); pd.m_128347_(TAG_TZ, z);
        pd.m_128347_(TAG_TG, ground);
        pd.m_128347_(TAG_TSTART, startH); pd.m_128347_(TAG_TMAX, maxH);
        DaburaLightUtil.discardSigil(entity, TAG_SIGIL); // end the gather circle
    }

    /**
     * Free vertical space directly above {@code (x,y,z)} up to {@code max} — the
     * distance to the nearest solid block overhead across a small cross of columns
     * ({@code max} when nothing solid is above).
     */
    private static double clearanceAbove(ServerLevel sl, double x, double y, double z, double max) {
        double best = max;
        // Centre column plus four columns 1.2 blocks out along ±x and ±z. best only shrinks, so
        // later columns scan only up to the lowest roof found so far, and the result is the
        // minimum over all five.
        double[][] offs = {{0, 0}, {1.2, 0}, {-1.2, 0}, {0, 1.2}, {0, -1.2}};
        try {
            for (double[] o : offs) {
                // One-block steps, so the result is a whole number of blocks above y, or max.
                for (double d = 0; d < best; d += 1.0) {
                    BlockPos pos = BlockPos.m_274561_(x + o[0], y + d, z + o[1]);
                    BlockState st = sl.m_8055_(pos);
                    if (!st.m_60795_() && st.m_60804_(sl, pos)) { best = d; break; }
                }
            }
        } catch (Exception ignored) {}
        return best;
    }

    /**
     * One tick of the ascent. Tick 1 blinks the caster onto the column and spawns
     * the tower; thereafter, while the tower is in phase 0 he is pulled just above
     * its rising top, otherwise he is hopped up when pushed against its side. Ends
     * when the tower is gone, reaches phase 2, or the timeout passes.
     */
    private static void towerTick(ServerLevel sl, Entity entity, LivingEntity le, double tick, double power) {
        CompoundTag pd = entity.getPersistentData();
        double tx = pd.m_128459_(TAG_TX), tz = pd.m_128459_(TAG_TZ), ground = pd.m_128459_(TAG_TG);
        double startH = pd.m_128459_(TAG_TSTART);
        // Tick 1 is the first firing tick after beginFire, so the blink and tower spawn happen
        // exactly once.
        if (tick == 1.0) {
            // vanish flash at the old spot, then reappear over the column
            Vec3 from = le.m_20182_().m_82520_(0, 1.0, 0);
            telegraphFlashGate(sl, le, from);
            DaburaLightUtil.sparkBurst(sl, from.f_82479_, from.f_82480_, from.f_82481_, 10, 0.4);
            DaburaLightUtil.playLaunch(sl, from.f_82479_, from.f_82480_, from.f_82481_);
            // Lands him 0.2 above the tower's starting top.
            double landY = ground + startH + 0.2;
            blink(sl, le, tx, landY, tz);
            Vec3 land = new Vec3(tx, landY, tz);
            telegraphFlashGate(sl, le, land.m_82520_(0, 0.8, 0));
            DaburaLightUtil.sparkBurst(sl, tx, landY + 0.8, tz, 10, 0.4);
            DaburaLightUtil.playLaunch(sl, tx, landY, tz);
            // spawn the tower and remember its id for the following ticks
            float dmg = (float) (SkillAnim.baseDamageSnap(le) * 0.40 * power);
            // A new random seed for each tower.
            int seed = (int) (Math.random() * 1_000_000_000);
            DaburaLightTowerEntity tower = DaburaLightTowerEntity.spawn(sl, le,
                    new Vec3(tx, ground, tz), (float) startH, (float) pd.m_128459_(TAG_TMAX), seed, dmg);
            // Later ticks find the tower only through this id. If it cannot be resolved, or is not
            // a tower, the ascent finishes.
            pd.m_128347_(TAG_TOWER, tower.m_19879_());
            DaburaLightUtil.playSolidify(sl, tx, ground + 1.0, tz);
            // 130 ticks, the same length as TOWER_TIMEOUT.
            try { le.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 130, 0, false, false)); } catch (Exception ignored) {}
            DaburaAnimPacket.send(le, "dabura_tower", true);
            return;
        }
        Entity t = pd.m_128459_(TAG_TOWER) >= 0 ? DaburaLightUtil.resolveEntityId(sl, (int) pd.m_128459_(TAG_TOWER)) : null;
        if (!(t instanceof DaburaLightTowerEntity tower) || !tower.m_6084_()
                || tower.phase() == 2 || tick >= TOWER_TIMEOUT) {
            finishTower(sl, entity, le);
            return;
        }
        double h = tower.currentHeight();
        if (tower.phase() == 0) {
            // carried by the rising tower: keep him just above its top
            double targetY = ground + Math.max(h, startH) + 0.2;
            // Vertical pull is 0.6 times the gap, clamped to −0.20..1.0: a 1-block gap gives 0.6,
            // and a 3-block gap hits the 1.0 cap.
            double my = Math.max(-0.20, Math.min(1.0, (targetY - le.m_20186_()) * 0.6));
            // Horizontal pull is 0.3 times the offset, clamped to ±0.25: 0.5 blocks off gives
            // 0.15.
            double mx = Math.max(-0.25, Math.min(0.25, (tx - le.m_20185_()) * 0.3));
            double mz = Math.max(-0.25, Math.min(0.25, (tz - le.m_20189_()) * 0.3));
            le.m_20334_(mx, my, mz);
            le.f_19812_ = true;
            le.f_19864_ = true;
            le.f_19789_ = 0.0F;
        } else {
            // close to the column and below its top → hop up so he doesn't snag on it
            double dx = tx - le.m_20185_(), dz = tz - le.m_20189_();
            // A squared distance of 2.6 is about 1.6 blocks from the column axis. The hop only
            // applies while his feet are more than 0.35 below the top.
            if (dx * dx + dz * dz < 2.6 && le.m_20186_() < ground + h - 0.35) {
                Vec3 m = le.m_20184_();
                // Only vertical speed is replaced, so sideways movement carries on.
                le.m_20334_(m.f_82479_, 0.45, m.f_82481_);
                le.f_19864_ = true;
            }
            le.f_19789_ = 0.0F;
        }
        // Motes at the current top every 4 ticks.
        if ((int) tick % 4 == 0) DaburaLightUtil.lightMotes(sl, tx, ground + h, tz, 2, 0.9);
    }

    private static void blink(ServerLevel sl, LivingEntity le, double x, double y, double z) {
        // Players and other entities are moved through different calls. Both keep their current
        // yaw and pitch.
        if (le instanceof ServerPlayer sp)
            sp.m_264318_(sl, x, y, z, Collections.emptySet(), sp.m_146908_(), sp.m_146909_());
        else le.m_7678_(x, y, z, le.m_146908_(), le.m_146909_());
        // Motion and fall distance are cleared after the move so he does not carry speed or fall
        // damage onto the column.
        le.m_20334_(0, 0, 0);
        le.f_19789_ = 0.0F;
        le.f_19864_ = true;
    }

    private static void finishTower(ServerLevel sl, Entity entity, LivingEntity le) {
        SkillAnim.stopAfterFinisher(entity, 4);
        stop(entity);
        try {
            le.m_21195_(MobEffects.f_19597_);
            le.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 0, false, false));
            if (!SkillAnim.isCreative(le))
                le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 240, 0, false, false));
        } catch (Exception ignored) {}
    }

    /** The stored target, if it is still a valid victim. */
    private static LivingEntity lockedTarget(Entity entity, LivingEntity le) {
        // A negative id means no target was locked.
        double id = entity.getPersistentData().m_128459_(TAG_TARGET);
        if (id < 0) return null;
        Entity e = DaburaLightUtil.resolveEntityId(entity.m_9236_(), (int) id);
        if (e instanceof LivingEntity living && DaburaLightUtil.isValidVictim(le, living)) return living;
        return null;
    }

    //endregion

    //region Floor mark / targeting

    /**
     * Re-locks the floor mark from the caster's current gaze (view-locked entity,
     * else a point 10 blocks along the look).
     */
    private static void refreshMark(LevelAccessor world, Entity entity, LivingEntity le) {
        LivingEntity target = viewLock(world, le);
        if (target != null) {
            entity.getPersistentData().m_128347_(TAG_MARK, target.m_20185_());
            entity.getPersistentData().m_128347_(TAG_MARK + "_Z", target.m_20189_());
        } else {
            entity.getPersistentData().m_128347_(TAG_MARK, le.m_20185_() + le.m_20154_().f_82479_ * 10.0);
            entity.getPersistentData().m_128347_(TAG_MARK + "_Z", le.m_20189_() + le.m_20154_().f_82481_ * 10.0);
        }
    }

    /** View-locked enemy or null. */
    private static LivingEntity viewLock(LevelAccessor world, LivingEntity le) {
        // The second argument is 20 here, while raiseBlade passes 60 when the domain is open.
        return DaburaLightUtil.lockTarget(world, le, 26.0, 20.0);
    }

    /** A short-lived sigil flash at {@code pos}, removed after 35 ticks. */
    private static void telegraphFlashGate(ServerLevel sl, LivingEntity le, Vec3 pos) {
        try {
            DaburaSigilEntity gate = DaburaSigilEntity.spawn(sl, le, pos, 0.5f, 0);
            gate.setProgress(1.0f);
            // Removed 35 ticks later, and only if it is still alive at that point.
            JujutsuKaisenMod.queueServerWork(35, () -> {
                try { if (gate.m_6084_()) gate.m_146870_(); } catch (Exception ignored) {}
            });
        } catch (Exception ignored) {}
    }

    /** World position of the floor mark (y = surface beneath it). */
    private static Vec3 markPos(Entity entity, LivingEntity le) {
        double x = entity.getPersistentData().m_128459_(TAG_MARK);
        double z = entity.getPersistentData().m_128459_(TAG_MARK + "_Z");
        return new Vec3(x, groundY(le, x, z), z);
    }

    /** Top of the first solid block under (x,z), searching down ~24 blocks. */
    private static double groundY(LivingEntity le, double x, double z) {
        try {
            Level world = le.m_9236_();
            // Scans down from the caster's own height, not the mark's, for up to 24 blocks. A hit
            // returns the top face (block y + 1), otherwise the caster's y.
            for (int dy = 0; dy < 24; dy++) {
                BlockPos pos = BlockPos.m_274561_(x, le.m_20186_() - dy, z);
                BlockState st = world.m_8055_(pos);
                if (!st.m_60795_() && st.m_60804_(world, pos)) return pos.m_123342_() + 1.0;
            }
        } catch (Exception ignored) {}
        return le.m_20186_();
    }

    /** Aim point from the caster's eye along look: entity hit, else block hit, else floor. */
    private static Vec3 aimPoint(ServerLevel sl, LivingEntity le, double range) {
        try {
            Vec3 eye = le.m_146892_();
            Vec3 look = le.m_20154_().m_82541_();
            Vec3 far = eye.m_82549_(look.m_82490_(range));
            LivingEntity best = null; double bestAlong = Double.MAX_VALUE;
            // The search box spans eye to far, grown by 1.2 on every side.
            AABB box = new AABB(eye, far).m_82400_(1.2);
            for (LivingEntity e : sl.m_6443_(LivingEntity.class, box, x -> DaburaLightUtil.isValidVictim(le, x))) {
                Vec3 mid = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0);
                Vec3 to = mid.m_82546_(eye);
                double along = to.m_82526_(look);
                // Entities closer than 0.5 along the look, or beyond range, are skipped.
                if (along < 0.5 || along > range) continue;
                double miss = to.m_82546_(look.m_82490_(along)).m_82553_();
                // Perpendicular miss must be at most 0.6 plus half the entity's width (a width of
                // 0.6 allows 0.9). The nearest entity along the look wins.
                if (miss <= 0.6 + e.m_20205_() * 0.5 && along < bestAlong) { bestAlong = along; best = e; }
            }
            if (best != null) return new Vec3(best.m_20185_(), best.m_20186_() + best.m_20206_() * 0.5, best.m_20189_());
            BlockHitResult hit = sl.m_45547_(new ClipContext(eye, far,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, le));
            if (hit != null && hit.m_6662_() != HitResult.Type.MISS) return hit.m_82450_();
            // sky aim: a floor point along the look, a good working height up
            Vec3 p = eye.m_82549_(look.m_82490_(Math.min(range, 12.0)));
            return new Vec3(p.f_82479_, groundY(le, p.f_82479_, p.f_82481_) + 1.4, p.f_82481_);
        } catch (Exception ignored) {
            // Any exception during the aim falls back to DaburaLightUtil.palms.
            return DaburaLightUtil.palms(le);
        }
    }

    //endregion

    //region The lightblade cut

    /**
     * Picks the centre for one cut (the locked victim, a target found while the
     * domain is open, or the aim point) and cuts a bar through it facing from the
     * caster.
     */
    private static void raiseBlade(ServerLevel sl, Entity entity, LivingEntity le, double power, int index) {
        LivingEntity victim = lockedTarget(entity, le);
        Vec3 centre;
        if (victim != null) {
            // Blade centre is 0.55 of the victim's height plus 0.6 above its feet.
            centre = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.55 + 0.6, 0);
            // alternate lateral offsets so successive crossings rake different planes
            int xi = index / 2; if (xi > 0) { double a = xi * 2.4; Vec3 side = DaburaLightUtil.sideVector(le);
                centre = centre.m_82549_(side.m_82490_(Math.cos(a) * 1.7)).m_82520_(0, Math.sin(a) * 1.1, 0); }
        } else {
            if (DaburaLightUtil.domainOpen(le)) {
                LivingEntity trapped = DaburaLightUtil.lockTarget(sl, le, 26.0, 60.0);
                centre = trapped != null ? trapped.m_20182_().m_82520_(0, trapped.m_20206_() * 0.55 + 0.6, 0)
                        : aimPoint(sl, le, 26.0);
            } else centre = aimPoint(sl, le, 26.0);
        }
        double dx = centre.f_82479_ - le.m_20185_(), dz = centre.f_82481_ - le.m_20189_();
        // With the centre almost straight above the caster, atan2 has no usable direction, so the
        // caster's yaw is used instead.
        double base = (dx * dx + dz * dz) < 1.0e-6 ? Math.toRadians(-le.m_146908_()) : Math.atan2(dx, dz);
        cutBar(sl, le, centre, base, power, index);
    }

    /**
     * One cut: a thin lance thrown from the hand to the centre, then a rolled light
     * blade at the centre (even steps +45°, odd steps −45°, so each pair forms a cross).
     */
    private static void cutBar(ServerLevel sl, LivingEntity le, Vec3 centre, double base, double power, int index) {
        double yawDeg = Math.toDegrees(base);
        boolean even = (index % 2 == 0);
        // Even blades roll +45° and odd blades −45°, so consecutive pairs cross.
        float rollDeg = even ? 45f : -45f;

        // Length is 9 at power 1.0, plus 1.5 per power unit above that: power 1.4 gives 9.6.
        // Height at the same power is 1.08.
        float length = 9.0f + (float) (power - 1.0) * 1.5f;
        float height = 1.0f + (float) (power - 1.0) * 0.2f;
        float thick = 0.10f;
        float bladeDamage = (float) (SkillAnim.baseDamageSnap(le) * 0.55 * power);

        Vec3 from = DaburaLightUtil.handMuzzle(le, even);

        throwLance(sl, le, from, centre, 0.5f);

        // the blade, nudged slightly forward or back along the flat look per side
        Vec3 look = le.m_20154_().m_82541_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves no flat component, so +z is used before normalising.
        if (flat.m_82556_() < 1.0e-6) flat = new Vec3(0, 0, 1);
        flat = flat.m_82541_();
        // The two blades of a cross sit 0.07 ahead of and behind the centre along the flat look.
        Vec3 at = centre.m_82549_(flat.m_82490_(even ? 0.07 : -0.07));
        DaburaLightPillarEntity bar = DaburaLightPillarEntity.spawnBlade(
                sl, le, at, (float) yawDeg, length, height, thick, 110, bladeDamage, even ? 0 : 1);
        bar.setRoll(rollDeg);
        bar.setFormTicks(14);
        // flash-gate at the blade's near end
        double a = Math.toRadians(yawDeg);
        Vec3 near = centre.m_82549_(new Vec3(-Math.cos(a), 0, Math.sin(a)).m_82490_(length * 0.5));
        telegraphFlashGate(sl, le, near);
        // Only the odd blade triggers the centre flash and the sounds, once per cross.
        if (!even) {
            // the cross is complete: flash, sounds and both hands swing
            telegraphFlashGate(sl, le, centre);
            DaburaLightUtil.playSolidify(sl, centre.f_82479_, centre.f_82480_, centre.f_82481_);
            DaburaLightUtil.playNeedle(sl, centre.f_82479_, centre.f_82480_, centre.f_82481_);
            le.m_21011_(InteractionHand.MAIN_HAND, true);
            le.m_21011_(InteractionHand.OFF_HAND, true);
        }
    }

    /** A short-lived visual beam from {@code from} to {@code to}. */
    private static void throwLance(ServerLevel sl, LivingEntity le, Vec3 from, Vec3 to, float width) {
        try {
            Vec3 d = to.m_82546_(from);
            // Length is at least 1, even when the points nearly coincide.
            float len = (float) Math.max(1.0, d.m_82553_());
            DaburaLightBeamEntity.spawnVisual(sl, le, from, d.m_82541_(), len, width, 5);
        } catch (Exception ignored) {}
    }

    //endregion

    //region Lifecycle

    /** Clears all skill state. */
    static void stop(Entity entity) {
        if (entity == null) return;
        entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
        entity.getPersistentData().m_128347_(TAG_TICK, 0.0);
        entity.getPersistentData().m_128347_(TAG_TARGET, -1);
        entity.getPersistentData().m_128347_(TAG_COUNT, 0);
        entity.getPersistentData().m_128347_(TAG_INDEX, 0);
        // Must be checked before TAG_SHIFT is reset below, or the tower animation-off packet would
        // never be sent.
        if (entity.getPersistentData().m_128459_(TAG_SHIFT) == 1.0)
            DaburaAnimPacket.send(entity, "dabura_tower", false);
        entity.getPersistentData().m_128347_(TAG_STARTED, 0);
        entity.getPersistentData().m_128347_(TAG_SHIFT, 0);
        entity.getPersistentData().m_128347_(TAG_TOWER, -1);
        SkillAnim.resetSkillState(entity);
        DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
        SkillAnim.stopAnimation(entity); // drop any looping skill / finisher anim
    }

    //endregion
}
