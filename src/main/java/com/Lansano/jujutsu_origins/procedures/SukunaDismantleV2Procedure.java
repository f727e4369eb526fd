/*
 * Runs a Dismantle cast on the server. start stores the cast's state in the caster's persistent
 * tag, and execute must then be called once per tick for that caster to move it forward until end
 * clears it. On the shift route, dashTick first moves the caster toward a stored point past the
 * target until it arrives or hits a tick cap, and then the storm counter restarts. The normal
 * route skips the dash and roots the caster in place instead. In the storm, 20 wind-up ticks pin
 * and stun the target, then shred fires every other tick, each hit also spawning a mark entity, a
 * slash arc and particles; quickStorm is a separate entry that queues three delayed slashes
 * without touching the stored state.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
import com.Lansano.jujutsu_origins.init.ModEffects;
import com.Lansano.jujutsu_origins.init.ModParticles;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.DismantleCameraMessage;

import java.util.Optional;
import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.entity.Dismantleentity2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Sukuna's Dismantle v2 — two entry routes, same slash bombardment:
 *
 *   Normal route: the caster stays rooted facing the target, a cinematic camera
 *     starts after the wind-up, then the shred barrage runs.
 *
 *   Shift route: the caster dashes to a point behind the target, lands a touch hit
 *     on the way, then the same shred barrage runs.
 *
 * Every state field lives in the caster's persistent data.
 */
public final class SukunaDismantleV2Procedure {
    // ── persistent-data keys ─────────────────────────────────────────────────
    public static final String TAG_ACTIVE = "dismantle_v2_active";
    /**
     * Holds the target's entity id, which execute resolves through the level every tick; end sets
     * it to -1.
     */
    public static final String TAG_TARGET = "dismantle_v2_target";
    /**
     * Counts every execute call since start, dash ticks included, so on the shift route it runs
     * ahead of the storm counter.
     */
    public static final String TAG_TICK = "dismantle_v2_tick";

    private static final String TAG_SHIFT = "dismantle_v2_shift";     // dash-behind route
    /**
     * True once the dash phase is over; start sets it true at once for the normal route, so
     * execute goes straight to the storm.
     */
    private static final String TAG_DASHED = "dismantle_v2_dashed";
    /**
     * Reset to 0 when the dash finishes, so on both routes the first storm tick sees 1.
     */
    private static final String TAG_STORM = "dismantle_v2_storm";     // storm-phase tick counter
    /**
     * Makes sure a cast deals at most one touch hit, however many dash ticks stay within range.
     */
    private static final String TAG_TOUCHED = "dismantle_v2_touched";
    /**
     * The landing point is computed once in start and does not follow the target if it moves
     * afterwards.
     */
    private static final String TAG_BX = "dismantle_v2_bx";
    private static final String TAG_BY = "dismantle_v2_by";
    private static final String TAG_BZ = "dismantle_v2_bz";
    /**
     * Set only by startCamera for a server player; until then updateCamera does nothing.
     */
    private static final String TAG_CAM = "dismantle_v2_camera";
    /**
     * The current eased camera position, stored with the eye height included; applyCamera
     * subtracts it before syncing.
     */
    private static final String TAG_CAM_X = "dismantle_v2_camx";
    private static final String TAG_CAM_Y = "dismantle_v2_camy";
    private static final String TAG_CAM_Z = "dismantle_v2_camz";

    // ── tuning ───────────────────────────────────────────────────────────────
    private static final int STUN_TICKS = 20;
    private static final int BARRAGE_TICKS = 60;
    /**
     * The storm ends at storm tick 80, so the barrage covers ticks 21 to 80 after the 20 wind-up
     * ticks.
     */
    private static final int TOTAL_TICKS = 80;
    /**
     * With 2, shred fires on storm ticks 22, 24 … 80, which is 30 slashes of SLASH_DMG each, or
     * 120 damage before any reduction.
     */
    private static final int SLASH_EVERY = 2;
    private static final float SLASH_DMG = 4.0F;
    private static final int BLEED_AMP = 3; // displays "Bleed IV"
    private static final int BLEED_TICKS = 220;
    /**
     * Distance past the target's position, measured along the horizontal caster-to-target
     * direction.
     */
    private static final double DASH_PAST = 3.5; // shift route lands behind the target
    /**
     * The dash is checked against TAG_TICK, which equals the dash tick count because nothing else
     * runs before it, so the dash lasts at most 24 ticks.
     */
    private static final int DASH_MAX = 24;
    private static final float TOUCH_DMG = 6.0F;

    /**
     * Each value picked sets both the mark's YAW attribute and its animation name, so 45 plays
     * "yaw45".
     */
    private static final int[] YAW_CHOICES = {1, 30, 45, 60, 90, 120, 135, 150, 180};

    /**
     * Holds only static methods, so it has no instances.
     */
    private SukunaDismantleV2Procedure() {
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Queries
    // ─────────────────────────────────────────────────────────────────────────
    public static boolean isActive(Entity e) {
        // Null gives false; otherwise it reads the flag that start sets and end clears.
        return e != null && e.getPersistentData().m_128471_(TAG_ACTIVE);
    }

    /**
     * Reads the route flag, which end resets to false.
     */
    public static boolean isShift(Entity e) {
        return e != null && e.getPersistentData().m_128471_(TAG_SHIFT);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Activation
    // ─────────────────────────────────────────────────────────────────────────
    public static void start(ServerLevel sl, Entity caster, LivingEntity target, boolean shift) {
        // Overwrites every counter and flag, so calling start on a caster that is already active
        // simply restarts the cast on the new target.
        CompoundTag pd = caster.getPersistentData();
        pd.m_128379_(TAG_ACTIVE, true);
        pd.m_128405_(TAG_TARGET, target.m_19879_());
        pd.m_128405_(TAG_TICK, 0);
        pd.m_128405_(TAG_STORM, 0);
        pd.m_128379_(TAG_SHIFT, shift);
        pd.m_128379_(TAG_DASHED, !shift); // the normal route never dashes
        pd.m_128379_(TAG_TOUCHED, false);
        pd.m_128379_(TAG_CAM, false);

        if (shift) {
            // Prime the behind-target landing point (horizontal axis = caster -> target).
            Vec3 toT = target.m_20182_().m_82546_(caster.m_20182_());
            toT = new Vec3(toT.f_82479_, 0, toT.f_82481_);
            // A squared length under 0.01 means the caster stands within 0.1 blocks of the target
            // horizontally, so the look direction is used instead, and +Z if that is vertical too.
            if (toT.m_82556_() < 0.01) {
                Vec3 lk = caster.m_20154_();
                toT = new Vec3(lk.f_82479_, 0, lk.f_82481_);
                if (toT.m_82556_() < 0.01)
                    toT = new Vec3(0, 0, 1);
            }
            // Example: caster at x 0, z 0 and target at x 3, z 4 gives the direction (0.6, 0,
            // 0.8), so the landing point is x 5.1, z 6.8.
            toT = toT.m_82541_();
            Vec3 behind = target.m_20182_().m_82549_(toT.m_82490_(DASH_PAST));
            pd.m_128347_(TAG_BX, behind.f_82479_);
            // The target's Y is the same as the landing point's Y, since the direction has no
            // vertical part.
            pd.m_128347_(TAG_BY, target.m_20186_());
            pd.m_128347_(TAG_BZ, behind.f_82481_);
            playAnim(sl, caster, "rush_projection");
        } else {
            playAnim(sl, caster, "dismantle_3");
            if (caster instanceof LivingEntity le) {
                // Slowness for 100 ticks at amplifier 5 with no particles keeps the normal-route
                // caster in place through the wind-up.
                le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 5, false, false));
            }
        }

        // Pin the target so the storm lands.
        stun(target, 30);
        // The first stun lasts 30 ticks, which covers the start of the dash or wind-up before the
        // periodic stuns take over.
        pin(target);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Per-tick driver
    // ─────────────────────────────────────────────────────────────────────────
    public static void execute(ServerLevel sl, Entity entity) {
        // Must run once per server tick for each caster; it returns at once when the caster has no
        // active cast.
        CompoundTag pd = entity.getPersistentData();
        if (!pd.m_128471_(TAG_ACTIVE))
            return;
        // A dead or removed caster ends the cast and releases the target.
        if (!entity.m_6084_()) {
            end(sl, entity);
            return;
        }

        // The tick is counted before the target check, so the timeout count still moves forward on
        // the tick the cast ends.
        int tick = pd.m_128451_(TAG_TICK) + 1;
        pd.m_128405_(TAG_TICK, tick);

        // The lookup gives nothing once the target has unloaded or despawned, and that also ends
        // the cast.
        Entity te = sl.m_6815_(pd.m_128451_(TAG_TARGET));
        if (!(te instanceof LivingEntity target) || !target.m_6084_()) {
            end(sl, entity);
            return;
        }

        boolean shift = pd.m_128471_(TAG_SHIFT);

        // ── Shift route: close the gap first ──
        if (shift && !pd.m_128471_(TAG_DASHED)) {
            dashTick(sl, entity, target, tick);
            if (tick > 160)
                end(sl, entity); // safety timeout for an unreachable target
            return;
        }

        int storm = pd.m_128451_(TAG_STORM) + 1;
        pd.m_128405_(TAG_STORM, storm);

        if (!shift) {
            // The normal route keeps the caster rooted and facing the target.
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19864_ = true;
            entity.f_19789_ = 0.0F;
            face(entity, target);
            // Plays the animation again 15 ticks into the barrage, when the wind-up copy from
            // start has likely finished.
            if (storm == 35)
                playAnim(sl, entity, "dismantle_3");
        }

        if (storm <= 20) {
            // Wind-up: hold the target in place.
            pin(target);
            // A 12-tick stun renewed every 5 ticks overlaps itself, so the target is never free
            // during the wind-up.
            if (storm % 5 == 0)
                stun(target, 12);
            // The camera starts on the last wind-up tick, only on the normal route, and only if
            // the caster is a server player.
            if (!shift && storm == 20)
                startCamera(sl, entity, target);
        } else {
            // Barrage: a shred slash every SLASH_EVERY ticks.
            pin(target);
            // A 16-tick stun every 10 ticks also overlaps, keeping the stun unbroken through the
            // barrage.
            if (storm % 10 == 0)
                stun(target, 16);
            if (!shift)
                updateCamera(sl, entity, target);
            // The first barrage tick, 21, gives an odd offset, so the first shred comes on tick
            // 22.
            if ((storm - 20) % SLASH_EVERY == 0)
                shred(sl, entity, target);
        }

        // At storm 80 the last shred has already landed earlier in this same call, so end runs
        // right after it.
        if (storm >= TOTAL_TICKS || tick > 220) {
            end(sl, entity);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Shift route: dash to the point behind the target
    // ─────────────────────────────────────────────────────────────────────────
    private static void dashTick(ServerLevel sl, Entity entity, LivingEntity target, int tick) {
        // Works out a velocity toward the stored landing point and lets the game's movement apply
        // it.
        CompoundTag pd = entity.getPersistentData();
        Vec3 behind = new Vec3(pd.m_128459_(TAG_BX), pd.m_128459_(TAG_BY), pd.m_128459_(TAG_BZ));
        Vec3 to = behind.m_82546_(entity.m_20182_());
        double dist = to.m_82553_();
        // Step length is 35% of the remaining distance, kept between 0.9 and 2.2; 10 blocks away
        // gives 2.2, and 2 blocks away gives 0.9.
        if (dist > 0.7) {
            Vec3 step = to.m_82541_().m_82490_(Math.min(2.2, Math.max(0.9, dist * 0.35)));
            // The vertical speed closes a quarter of the height gap each tick, which follows the
            // landing height without snapping to it.
            entity.m_20256_(new Vec3(step.f_82479_, (behind.f_82480_ - entity.m_20186_()) * 0.25, step.f_82481_));
            entity.f_19864_ = true;
            entity.f_19812_ = true;
            entity.f_19789_ = 0.0F;
        } else {
            // Within 0.7 blocks it stops pushing and lets the velocity fall to 40% each tick.
            entity.m_20256_(entity.m_20184_().m_82490_(0.4));
            entity.f_19864_ = true;
        }
        face(entity, target);

        // The first tick close enough to the target deals a single touch hit on the way past.
        if (!pd.m_128471_(TAG_TOUCHED) && entity.m_20270_(target) < 2.4) {
            pd.m_128379_(TAG_TOUCHED, true);
            touchHit(sl, entity, target);
        }
        pin(target);
        if (tick % 5 == 0)
            stun(target, 12);

        // dist was measured before this tick's movement; reaching DASH_MAX also counts as arrival,
        // so the storm always begins.
        if (dist < 0.9 || tick >= DASH_MAX) {
            // Arrived: stop, face the target and open the storm.
            pd.m_128379_(TAG_DASHED, true);
            // execute returns after dashTick, so the storm's first tick, storm 1, is the next
            // call.
            pd.m_128405_(TAG_STORM, 0);
            entity.m_20256_(Vec3.f_82478_);
            entity.f_19864_ = true;
            face(entity, target);
            stun(target, 30);
            pin(target);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Dash touch-hit
    // ─────────────────────────────────────────────────────────────────────────
    private static void touchHit(ServerLevel sl, Entity caster, LivingEntity target) {
        try {
            // Resets the target's hurt-immunity timer so this hit is not dropped because of an
            // earlier one.
            target.f_19802_ = 0;
            target.m_6469_(dismantleSource(sl, caster), TOUCH_DMG);
            target.getPersistentData().m_128379_("dismantle", true);
            target.m_7292_(new MobEffectInstance(ModEffects.BLEED.get(), BLEED_TICKS, BLEED_AMP, false, true, true));
        } catch (Exception ignored) {
        }
        // Direction from caster to target, used to lay the slash across the caster's line of
        // approach; +Z is used if they overlap.
        Vec3 aim = target.m_20182_().m_82546_(caster.m_20182_());
        // The slash and mark sit at 55% of the target's height, around the torso.
        double cy = target.m_20186_() + target.m_20206_() * 0.55;
        // Single horizontal slash as the hit lands.
        try {
            // Only the yaw comes from the approach direction; 18 is the tilt, matching the last
            // argument in the other slash calls.
            float yaw = SlashArcEntity.facingYaw(aim.m_82556_() > 0.01 ? aim.m_82541_() : new Vec3(0, 0, 1));
            SlashArcEntity.slash(sl, target.m_20185_(), cy, target.m_20189_(),
                    yaw, 4.0F, 12, 170.0F, 4, 18.0F);
        } catch (Exception ignored) {
        }
        spawnDismantleMark(sl, caster, target.m_20185_(), cy, target.m_20189_());
        playAnim(sl, caster, "slash.horizon");
        playSound(sl, target.m_20183_(), "jujutsu_kaisen:slash_sound_1", 1.3F, 1.1F);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Quick shred: three slashes, each with a hit, bleed, slash arc, mark and blood
    // ─────────────────────────────────────────────────────────────────────────
    public static void quickStorm(ServerLevel sl, Entity caster, LivingEntity target) {
        // 3 slashes over ~0.3s.
        playAnim(sl, caster, "dismantle_3");
        for (int i = 0; i < 3; i++) {
            final int idx = i;
            // Delays of 0, 3 and 6 ticks; each task checks that the target is still alive only
            // when it runs.
            JujutsuKaisenMod.queueServerWork(idx * 3, () -> {
                if (!target.m_6084_())
                    return;
                quickSlash(sl, caster, target, idx);
            });
        }
    }

    /**
     * One slash at a random point in the target's bounding box; the yaw and tilt step
     * with the slash index so the three slashes sweep at different angles.
     */
    private static void quickSlash(ServerLevel sl, Entity caster, LivingEntity target, int idx) {
        RandomSource r = sl.m_213780_();
        // The minimum width and height keep a spread of hit points even on very small targets.
        double w = Math.max(0.6, target.m_20205_());
        double h = Math.max(0.8, target.m_20206_());
        double px = target.m_20185_() + (r.m_188500_() - 0.5) * w;
        // Example: height 1.8 places the point between 0.2 and 1.6 blocks above the target's feet.
        double py = target.m_20186_() + 0.2 + r.m_188500_() * Math.max(0.2, h - 0.4);
        double pz = target.m_20189_() + (r.m_188500_() - 0.5) * w;
        // Dismantle-type hit plus the same bleed the shred storm applies.
        try {
            target.f_19802_ = 0;
            target.m_6469_(dismantleSource(sl, caster), 5F);
            target.getPersistentData().m_128379_("dismantle", true);
            target.m_7292_(new MobEffectInstance(ModEffects.BLEED.get(), BLEED_TICKS, BLEED_AMP, false, true, true));
        } catch (Exception ignored) {
        }
        try {
            float yaw = idx * 120f + r.m_188501_() * 30f; // ~0/120/240 per hit
            // Moving the base tilt 35 degrees per index keeps the three arcs from lining up, with
            // up to ±10 degrees of jitter.
            float tilt = -40f + idx * 35f + (r.m_188501_() - 0.5F) * 20f; // -40/-5/+30 per hit
            SlashArcEntity.slash(sl, px, py, pz, yaw, 3.6f, 12, 170.0F, 4, tilt);
        } catch (Exception ignored) {
        }
        spawnDismantleMark(sl, caster, px, py, pz);
        try {
            sl.m_8767_(ModParticles.BLOOD_DROP.get(), px, py, pz, 3, 0.15, 0.15, 0.15, 0.05);
        } catch (Exception ignored) {
        }
        playSound(sl, target.m_20183_(), "jujutsu_kaisen:slash_sound_1", 1.1F, 1.15F);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // End — releases the target, clears the camera and the state
    // ─────────────────────────────────────────────────────────────────────────
    public static void end(ServerLevel sl, Entity entity) {
        // The target is looked up before its id is reset, so its stun can still be removed.
        CompoundTag pd = entity.getPersistentData();
        Entity te = sl.m_6815_(pd.m_128451_(TAG_TARGET));
        if (te instanceof LivingEntity target) {
            try {
                target.m_21195_(JujutsuKaisenModMobEffects.STUN.get());
            } catch (Exception ignored) {
            }
        }
        // Runs for any caster; clearCamera does nothing itself unless the caster is a server
        // player.
        clearCamera(entity);

        pd.m_128379_(TAG_ACTIVE, false);
        // -1 makes any later lookup through the stored id find no entity.
        pd.m_128405_(TAG_TARGET, -1);
        pd.m_128405_(TAG_TICK, 0);
        pd.m_128405_(TAG_STORM, 0);
        pd.m_128379_(TAG_SHIFT, false);
        pd.m_128379_(TAG_DASHED, false);
        pd.m_128379_(TAG_TOUCHED, false);
        pd.m_128379_(TAG_CAM, false);

        // Stops any dash momentum that is still left and sends the "stop" animation so the clients
        // leave the cast pose.
        entity.m_20256_(Vec3.f_82478_);
        entity.f_19864_ = true;
        playAnim(sl, entity, "stop");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Pin / stun
    // ─────────────────────────────────────────────────────────────────────────
    private static void stun(LivingEntity target, int ticks) {
        // Amplifier 0 with no particles; if the effect cannot be applied, the error is ignored and
        // the cast goes on.
        try {
            target.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.STUN.get(), ticks, 0, false, false));
        } catch (Exception ignored) {
        }
    }

    /** Hard root: kill horizontal motion + deep slowness. */
    private static void pin(LivingEntity target) {
        // Keeps 10% of the vertical speed, so a target in mid-air still sinks slowly, while all
        // horizontal movement is removed each call.
        target.m_20334_(0, target.m_20184_().f_82480_ * 0.1, 0);
        target.f_19864_ = true;
        target.f_19789_ = 0.0F;
        try {
            // Slowness lasting only 10 ticks at amplifier 6 has to be renewed, which every pin
            // call does.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 6, false, false));
        } catch (Exception ignored) {
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Camera — eases toward a point behind and above the target on the player->target line
    // ─────────────────────────────────────────────────────────────────────────
    private static void startCamera(ServerLevel sl, Entity entity, LivingEntity target) {
        // Only a server player has the camera capability and a connection to receive the packet.
        if (!(entity instanceof ServerPlayer sp))
            return;
        CompoundTag pd = entity.getPersistentData();
        pd.m_128379_(TAG_CAM, true);
        // Start from the player's current eye.
        double ex = sp.m_20185_();
        // Eye position is the feet Y plus the eye height, matching the form updateCamera eases
        // from.
        double ey = sp.m_20186_() + sp.m_20192_();
        double ez = sp.m_20189_();
        pd.m_128347_(TAG_CAM_X, ex);
        pd.m_128347_(TAG_CAM_Y, ey);
        pd.m_128347_(TAG_CAM_Z, ez);
        // Placing the camera at the player's own eye first means the easing starts without a
        // visible jump.
        applyCamera(sp, ex, ey, ez);
        // One timed packet for the client effect, so there's no per-tick resend.
        try {
            AddonNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new DismantleCameraMessage(target.m_19879_(), 64));
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs every barrage tick on the normal route, moving the stored camera toward a new goal.
     */
    private static void updateCamera(ServerLevel sl, Entity entity, LivingEntity target) {
        if (!(entity instanceof ServerPlayer sp))
            return;
        CompoundTag pd = entity.getPersistentData();
        if (!pd.m_128471_(TAG_CAM))
            return;
        // Aim point: the target's body at mid height.
        Vec3 center = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
        Vec3 eye = new Vec3(sp.m_20185_(), sp.m_20186_() + sp.m_20192_(), sp.m_20189_());
        Vec3 toTarget = center.m_82546_(eye);
        double dist = toTarget.m_82553_();
        // If the eye is inside the target's center, the player's look direction gives the
        // pull-back axis.
        Vec3 dir = dist > 1e-4 ? toTarget.m_82541_() : sp.m_20154_();
        // Pull back along the player->target ray by a distance-scaled amount, slightly raised.
        double back = Math.min(4.5, Math.max(1.6, dist * 0.55));
        Vec3 camEnd = center.m_82546_(dir.m_82490_(back)).m_82520_(0, 0.7, 0);
        // Ease a quarter of the way toward the goal each tick.
        Vec3 cur = new Vec3(pd.m_128459_(TAG_CAM_X), pd.m_128459_(TAG_CAM_Y), pd.m_128459_(TAG_CAM_Z));
        // Each tick covers 25% of the gap left, so after 10 ticks about 6% of the starting gap
        // remains.
        Vec3 next = cur.m_82549_(camEnd.m_82546_(cur).m_82490_(0.25));
        pd.m_128347_(TAG_CAM_X, next.f_82479_);
        pd.m_128347_(TAG_CAM_Y, next.f_82480_);
        pd.m_128347_(TAG_CAM_Z, next.f_82481_);
        applyCamera(sp, next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /**
     * Writes a world-space camera override into the player's capability and syncs it to that
     * player.
     */
    private static void applyCamera(ServerPlayer sp, double wx, double wy, double wz) {
        try {
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = sp
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            // A player without the capability gets no camera change.
            if (opt.isEmpty())
                return;
            JujutsuKaisenModVariables.PlayerVariables cap = opt.get();
            cap.Camera_Change = true;
            cap.Camera_Pattern = 0;
            // Y is stored without the eye height.
            cap.Camera_X = wx;
            cap.Camera_Y = wy - sp.m_20192_();
            cap.Camera_Z = wz;
            cap.syncPlayerVariables(sp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Turns the capability override off first, then sends a packet with id -1 and a count of 0 to
     * stop the client effect.
     */
    private static void clearCamera(Entity entity) {
        if (!(entity instanceof ServerPlayer sp))
            return;
        try {
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = sp
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (opt.isPresent()) {
                JujutsuKaisenModVariables.PlayerVariables cap = opt.get();
                cap.Camera_Change = false;
                cap.Camera_Pattern = 0;
                cap.syncPlayerVariables(sp);
            }
        } catch (Exception ignored) {
        }
        // Clear the client effect now instead of waiting for the timed packet to expire.
        try {
            AddonNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new DismantleCameraMessage(-1, 0));
        } catch (Exception ignored) {
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // The shred slash — hit, bleed, dismantle mark, slash arc, blood
    // ─────────────────────────────────────────────────────────────────────────
    private static void shred(ServerLevel sl, Entity caster, LivingEntity target) {
        // Picks a random hit point inside a slightly narrower box than quickSlash uses, so marks
        // stay closer to the body.
        RandomSource r = sl.m_213780_();
        double w = Math.max(0.6, target.m_20205_());
        double h = Math.max(0.8, target.m_20206_());
        double px = target.m_20185_() + (r.m_188500_() - 0.5) * w * 0.9;
        double py = target.m_20186_() + 0.15 + r.m_188500_() * Math.max(0.2, h - 0.3);
        double pz = target.m_20189_() + (r.m_188500_() - 0.5) * w * 0.9;

        // (1) weak dismantle-type hit + bleed stack
        try {
            // Resets hurt immunity so shreds two ticks apart all deal damage.
            target.f_19802_ = 0;
            target.m_6469_(dismantleSource(sl, caster), SLASH_DMG);
            target.getPersistentData().m_128379_("dismantle", true);
            target.m_7292_(new MobEffectInstance(ModEffects.BLEED.get(), BLEED_TICKS, BLEED_AMP, false, true, true));
        } catch (Exception ignored) {
        }
        spawnDismantleMark(sl, caster, px, py, pz);

        // (2) the slash arc, tumbled to a random orientation per cut
        try {
            // Yaw is fully random, tilt falls between -55 and 55 degrees, and the arc radius
            // between 3.2 and 4.6.
            float yaw = r.m_188501_() * 360f;
            float tilt = -55f + r.m_188501_() * 110f;
            SlashArcEntity.slash(sl, px, py, pz, yaw, 3.2f + r.m_188501_() * 1.4f, 12, 165.0F, 4, tilt);
        } catch (Exception ignored) {
        }

        // (3) blood spray on every slash
        try {
            sl.m_8767_(ModParticles.BLOOD_DROP.get(), px, py, pz, 3, 0.15, 0.15, 0.15, 0.05);
            sl.m_8767_(JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), px, py, pz, 3, 0.15, 0.15, 0.15, 0.06);
        } catch (Exception ignored) {
        }

        // Sounds on roughly one slash in three.
        if (r.m_188503_(3) == 0) {
            playSound(sl, target.m_20183_(), "jujutsu_kaisen:clave", 1.1F, 1.25F);
            playSound(sl, target.m_20183_(), "jujutsu_kaisen:slash_sound_1", 1.0F, 1.2F);
        }
    }

    private static void spawnDismantleMark(ServerLevel sl, Entity owner, double x, double y, double z) {
        try {
            // The entity is created but not yet added to the world, so its tag, rotation and
            // attributes are set before clients first see it.
            Entity mark = JujutsuKaisenModEntities.DISMANTLEENTITY_2.get().m_262451_(sl, null, (Consumer) null,
                    BlockPos.m_274561_(x, y, z), MobSpawnType.MOB_SUMMONED, false, false);
            if (mark == null)
                return;
            // Tags the mark with the owner's UUID string.
            mark.getPersistentData().m_128359_("UUID", owner.m_20149_());
            mark.m_146922_(sl.m_213780_().m_188501_() * 360f); // random facing
            mark.m_146926_(sl.m_213780_().m_188501_() * 40f - 20f);
            if (mark instanceof Dismantleentity2Entity de2) {
                // Random scale between 1.4 and 2.2.
                AttributeInstance scaleAttr = de2.m_21051_(JujutsuKaisenModAttributes.SCALL.get());
                if (scaleAttr != null)
                    scaleAttr.m_22100_(1.4 + sl.m_213780_().m_188500_() * 0.8);
                int yaw = YAW_CHOICES[sl.m_213780_().m_188503_(YAW_CHOICES.length)];
                AttributeInstance yawAttr = de2.m_21051_(JujutsuKaisenModAttributes.YAW.get());
                if (yawAttr != null)
                    yawAttr.m_22100_(yaw);
                de2.setAnimation("yaw" + yaw);
            }
            // Adds the mark to the world only after it is fully set up.
            sl.m_7967_(mark);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a damage source from the "jujutsu_kaisen:dismantle" damage type, with the caster as
     * both the direct and indirect cause.
     */
    private static DamageSource dismantleSource(ServerLevel sl, Entity owner) {
        try {
            Holder<?> holder = sl.m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(ResourceKey.m_135785_(Registries.f_268580_,
                            new ResourceLocation("jujutsu_kaisen:dismantle")));
            return new DamageSource((Holder) holder, owner, owner);
        } catch (Exception e) {
            // If the damage type lookup throws, a standard mob-attack source from the caster is
            // used instead.
            return sl.m_269111_().m_269333_((LivingEntity) owner);
        }
    }

    /**
     * Turns the body, head and rotation of an entity toward the target on the horizontal plane
     * only.
     */
    private static void face(Entity me, LivingEntity target) {
        Vec3 d = target.m_20182_().m_82546_(me.m_20182_());
        if (d.m_82556_() < 1.0e-6)
            return;
        // Example: a target straight along +X gives atan2(-1, 0), which is -90 degrees, the game's
        // yaw for facing +X.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
        me.m_146922_(yaw);
        me.m_5616_(yaw);
        if (me instanceof LivingEntity le) {
            le.f_20885_ = yaw;
            le.f_20883_ = yaw;
        }
    }

    /**
     * An id with no registered sound plays nothing instead of failing.
     */
    private static void playSound(ServerLevel sl, BlockPos pos, String path, float vol, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(path));
        if (sound != null)
            sl.m_5594_(null, pos, sound, SoundSource.PLAYERS, vol, pitch);
    }

    /**
     * Sends the named animation with the caster's entity id over each server connection that
     * passes the filter, so other players see the pose too.
     */
    private static void playAnim(ServerLevel sl, Entity entity, String anim) {
        try {
            for (Connection c : sl.m_7654_().m_129919_().m_184193_()) {
                if (c.m_129537_() || !c.m_129536_())
                    continue;
                JujutsuKaisenMod.PACKET_HANDLER.sendTo(
                        new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(Component.m_237113_(anim),
                                entity.m_19879_(), true),
                        c, NetworkDirection.PLAY_TO_CLIENT);
            }
        } catch (Exception ignored) {
        }
    }
}
