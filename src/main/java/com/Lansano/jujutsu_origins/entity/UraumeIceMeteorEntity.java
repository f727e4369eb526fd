package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Uraume's ice meteor: forms above the caster while debris gathers around it, launches as a
 * homing rock that plows through blocks in its path, and on landing lodges in place as a
 * frozen mass that keeps frosting the ground and enemies around it until it expires.
 */
public class UraumeIceMeteorEntity extends Entity {

    public static final EntityDataAccessor<Float> SCALE =
            SynchedEntityData.m_135353_(UraumeIceMeteorEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Boolean> FALLING =
            SynchedEntityData.m_135353_(UraumeIceMeteorEntity.class, EntityDataSerializers.f_135035_);
    // Set once the meteor has landed: it stays in place as a frozen mass, frosts the
    // ground around it, and persists until its lodge time runs out.
    public static final EntityDataAccessor<Boolean> LODGED =
            SynchedEntityData.m_135353_(UraumeIceMeteorEntity.class, EntityDataSerializers.f_135035_);

    private static final int FORM_TICKS = 70;
    private static final float GROW_PER_TICK = 0.03F;
    // height of the forming rock's center above the caster's feet
    private static final double FORM_CENTER_ABOVE_OWNER = 7.5;
    // how long a lodged (iced-over) meteor persists before it clears
    private static final int LODGE_LIFE_TICKS = 3600;

    /** reach and cone half-angle of the lock-aim that picks an enemy near the caster's look. */
    private static final double TARGET_RANGE = 48.0;
    private static final double TARGET_SPREAD_DEG = 28.0;
    /** fallback mark distance along the look ray when nothing is aimed at or hit. */
    private static final double TARGET_AHEAD = 18.0;

    // half-extents per unit of scale: horizontal radius and vertical half-height
    private static final double HR_PER_SCALE = 1.35;
    private static final double VR_PER_SCALE = 1.6;

    private static final double TURN_RATE = 0.35;
    private static final double LAUNCH_MIN_SPEED = 1.8;
    private static final double LAUNCH_MAX_SPEED = 3.4;
    // speed gained per flight tick, up to the top speed
    private static final double FLIGHT_ACCEL = 0.06;
    private static final double FLIGHT_MAX_SPEED = 5.5;
    /** safety: a rock still flying after this many ticks is re-aimed straight down */
    private static final int MAX_FLIGHT_TICKS = 400;

    private static final int MAX_CHUNKS = 18;

    private UUID ownerUUID;
    private Vec3 targetPos;
    private float damage = 20f;
    private float maxScale = 4.0f;
    private float cruiseSpeed = 2.2f;

    private int formTicks = 0;
    private int chunksSpawned = 0;
    private int lodgeTicks = 0;
    private int fallTicks = 0;
    private float frostBaseRadius = 10f;
    /**
     * Starting at -1 means the first refresh after construction or load always recomputes the box.
     */
    private float lastRefreshScale = -1f;
    // visual center last tick, to carry riders by the rock's per-tick movement
    private double prevCX = 0, prevCY = 0, prevCZ = 0;
    private boolean carryInit = false;

    /** blocks of the temporary collision dome currently raised while the rock is lodged. */
    private final List<BlockPos> collisionBlocks = new ArrayList<>();

    public UraumeIceMeteorEntity(EntityType<? extends UraumeIceMeteorEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public UraumeIceMeteorEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.URAUME_ICE_METEOR.get(), world);
    }

    /** Spawn a meteor that begins FORMING above the caster and grows as debris coalesces. */
    public static UraumeIceMeteorEntity form(ServerLevel level, LivingEntity owner, Vec3 target,
                                             float damage, float maxScale) {
        UraumeIceMeteorEntity e = new UraumeIceMeteorEntity(ModEntities.URAUME_ICE_METEOR.get(), level);
        float initScale = 0.5f;
        // place the rock so its center sits FORM_CENTER_ABOVE_OWNER above the caster's feet
        double initVr = Math.max(0.5, initScale * VR_PER_SCALE);
        // With the start scale of 0.5 the half-height is 0.8, so the base sits 6.7 above the
        // caster's feet and the center 7.5.
        double bottomY = owner.m_20186_() + FORM_CENTER_ABOVE_OWNER - initVr;
        e.m_6034_(owner.m_20185_(), bottomY, owner.m_20189_());
        e.f_19804_.m_135381_(SCALE, initScale);
        e.f_19804_.m_135381_(FALLING, false);
        e.f_19804_.m_135381_(LODGED, false);
        e.ownerUUID = owner.m_20148_();
        e.targetPos = target;
        e.damage = damage;
        // maxScale is never below 2.0. Loading applies the same floor.
        e.maxScale = Math.max(2.0f, maxScale);
        e.formTicks = 0; e.lodgeTicks = 0; e.fallTicks = 0; e.frostBaseRadius = 10f;
        e.f_19794_ = false;
        e.m_20242_(true);
        level.m_7967_(e);
        e.refreshBoxIfNeeded(true); // match the box to the starting (small) scale
        return e;
    }

    /** Grows the forming meteor by the given amount, up to a cap; ignored once it is falling. */
    public void growOnAbsorb(float amount) {
        if (isFalling()) return;
        float s = getRockScale();
        // Example: maxScale 4 caps absorb growth at min(2.2, 1.6) = 1.6, and maxScale 2 caps it at
        // 1.1.
        float cap = Math.min(maxScale * 0.55f, 1.6f);
        if (s < cap) this.f_19804_.m_135381_(SCALE, Math.min(cap, s + amount));
    }

    public float getRockScale() {
        // Scale never reads below 0.3. If the read throws, 1.0 is used.
        try { return Math.max(0.3f, this.f_19804_.m_135370_(SCALE)); } catch (Exception ignored) { return 1.0f; }
    }

    /** horizontal half-extent of the rock at its current scale. */
    public double meteorHalfWidth() { return Math.max(0.4, getRockScale() * HR_PER_SCALE); }
    /** vertical half-extent of the rock at its current scale. */
    public double meteorHalfHeight() { return Math.max(0.5, getRockScale() * VR_PER_SCALE); }
    public Vec3 visualCenter() {
        return new Vec3(m_20185_(), m_20186_() + meteorHalfHeight(), m_20189_());
    }
    public boolean isFalling() {
        try { return this.f_19804_.m_135370_(FALLING); } catch (Exception e) { return false; }
    }
    public boolean isLodged() {
        try { return this.f_19804_.m_135370_(LODGED); } catch (Exception e) { return false; }
    }

    private void refreshBoxIfNeeded(boolean force) {
        float s = getRockScale();
        // Changes of 0.001 or less do not resize the box.
        if (force || Math.abs(s - lastRefreshScale) > 0.001f) {
            lastRefreshScale = s;
            this.m_6210_(); // re-calls getDimensions(POSE) with the live scale
        }
    }

    private void refreshBoxIfNeeded() { refreshBoxIfNeeded(false); }

    /** hitbox tracks the actual grown half-extents (horizontal and vertical). */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        float s = getRockScale();
        float w = Math.max(0.5f, (float) (s * HR_PER_SCALE * 2.0));
        float h = Math.max(0.5f, (float) (s * VR_PER_SCALE * 2.0));
        return EntityDimensions.m_20395_(w, h);
    }

    private LivingEntity resolveOwner(ServerLevel sl) {
        if (ownerUUID == null) return null;
        Entity e = sl.m_8791_(ownerUUID);
        return (e instanceof LivingEntity le) ? le : null;
    }

    // ---------------------------------------------------------------- loop

    @Override
    public void m_8119_() {
        super.m_8119_();
        // These flags are set in the constructor and in form, and are set again every tick, so
        // they hold even if something changes them between ticks.
        this.m_20242_(true);
        this.f_19794_ = false;
        // dimensions read the live SCALE directly (see m_6972_); sync when scale changes
        refreshBoxIfNeeded();

        // Everything above also runs on the client, so the client's hitbox follows the synced
        // SCALE. Everything below is server-only.
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // 20 * 45 is 900 ticks of f_19797_, which covers forming (70 ticks) and flight. A lodged
        // rock is exempt and lives by LODGE_LIFE_TICKS instead.
        if (!isLodged() && this.f_19797_ > 20 * 45) { this.m_146870_(); return; } // failsafe if it never lands

        // After landing, FALLING and LODGED are both true, so LODGED must be tested before the
        // flight branch. Any state with FALLING false counts as forming.
        if (!isFalling()) tickForming(sl);
        else if (isLodged()) tickLodged(sl);
        else tickFlying(sl);
    }

    // ---------------------------------------------------------------- FORMING

    private void tickForming(ServerLevel sl) {
        formTicks++;
        LivingEntity owner = resolveOwner(sl);

        if (owner != null && owner.m_6084_()) {
            // DYNAMIC lock-aim: re-sweep for the aimed enemy all through the charge,
            // so the mark follows a target the caster brings into frame
            if (formTicks % 5 == 0 || targetPos == null) {
                Vec3 fresh = computeDynamicMark(sl, owner);
                if (fresh != null) targetPos = fresh;
            }
            // hover above and slightly behind the caster, bobbing gently
            double vr = meteorHalfHeight();
            Vec3 look = owner.m_20154_();
            // The rock sits 1.2 blocks behind the caster along the look's horizontal part. It bobs
            // ±0.25 with a period of about 52 ticks.
            double ax = owner.m_20185_() - look.f_82479_ * 1.2;
            double ay = owner.m_20186_() + FORM_CENTER_ABOVE_OWNER - vr
                    + Math.sin(f_19797_ * 0.12) * 0.25;
            double az = owner.m_20189_() - look.f_82481_ * 1.2;
            this.m_6021_(ax, ay, az);
        } else if (targetPos != null) {
            // owner gone mid-form: hold the rock above the ground at the mark
            double vr = meteorHalfHeight();
            Vec3 g = snapGround(sl, new Vec3(targetPos.f_82479_, 0, targetPos.f_82481_), targetPos.f_82480_ + 4);
            Vec3 holdCenter = (g != null) ? g.m_82520_(0, FORM_CENTER_ABOVE_OWNER, 0)
                    : new Vec3(targetPos.f_82479_, targetPos.f_82480_ + FORM_CENTER_ABOVE_OWNER, targetPos.f_82481_);
            this.m_6021_(holdCenter.f_82479_, holdCenter.f_82480_ - vr, holdCenter.f_82481_);
            if (formTicks > 120) { this.m_146870_(); return; }   // nobody's home — unravel
        }
        refreshBoxIfNeeded();

        // Growth runs at 0.03 per tick up to 0.55 × maxScale (about 57 ticks from 0.5 to 2.2 at
        // maxScale 4). From formTicks 62 to 70 it rushes by 0.55 per tick, and launch then sets
        // maxScale regardless.
        float s = getRockScale();
        // slow growth while the debris gathers, then a rush to full size in the last ticks before launch
        if (formTicks >= (FORM_TICKS - 8)) { this.f_19804_.m_135381_(SCALE, Math.min(maxScale, s + 0.55f)); refreshBoxIfNeeded(); if (f_19797_ % 3 == 0) { Vec3 c = visualCenter(); sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_, c.f_82479_, c.f_82480_, c.f_82481_, 16, s, s, s, 0.1); sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123754_, c.f_82479_, c.f_82480_, c.f_82481_, 6, s * 0.8, s * 0.8, s * 0.8, 0.1); sl.m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, net.minecraft.sounds.SoundEvents.f_11913_, net.minecraft.sounds.SoundSource.PLAYERS, 0.25f, 0.6f); } }
        else if (s < maxScale * 0.55f) { this.f_19804_.m_135381_(SCALE, Math.min(maxScale * 0.55f, s + GROW_PER_TICK)); refreshBoxIfNeeded(); }

        // gather coalescing debris from the whole sphere around the rock
        if (formTicks < FORM_TICKS - 12 && (formTicks % 3 == 0) && chunksSpawned < MAX_CHUNKS) {
            // Stepping 137.5° per chunk spreads them evenly around the rock. Debris spawns only
            // before formTicks 58, every 3rd tick, and MAX_CHUNKS stops it at 18.
            double ang = (chunksSpawned * 137.5 + Math.random() * 40) % 360;
            double rad = 6.5 + Math.random() * 3.0;
            double yOff = (Math.random() - 0.35) * 5.0;   // mostly below-center, some above
            UraumeIceChunkEntity.gather(sl, this, ang, rad, yOff, 0.9f + (float) Math.random() * 0.9f);
            chunksSpawned++;
        }

        // hold the forming pose — kill any sag
        this.m_20334_(0, 0, 0);

        // frost mist and ambient sound around the forming rock
        float shown = getRockScale();
        Vec3 vc = visualCenter();
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_,
                vc.f_82479_, vc.f_82480_, vc.f_82481_, 6, shown * 0.9, shown * 0.9, shown * 0.9, 0.06);
        if (f_19797_ % 4 == 0)
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123754_,
                    vc.f_82479_, vc.f_82480_, vc.f_82481_, 3, shown, shown, shown, 0.08);
        if (f_19797_ % 20 == 0) {
            sl.m_6263_(null, vc.f_82479_, vc.f_82480_, vc.f_82481_,
                    SoundEvents.f_12474_, SoundSource.PLAYERS, 0.8f, 0.5f);
        }

        // carry riders standing on the forming rock
        try { supportRiders(sl); } catch (Exception ignored) {}

        if (formTicks >= FORM_TICKS) launch(sl);
    }

    // ---------------------------------------------------------------- LAUNCH

    private void launch(ServerLevel sl) {
        // HOMING: re-sweep for the enemy the caster is NOW aiming at, so the rock
        // flies to where they're aiming, not the stale point of cast.
        LivingEntity launchOwner = resolveOwner(sl);
        if (launchOwner != null && launchOwner.m_6084_()) {
            Vec3 fresh = computeDynamicMark(sl, launchOwner);
            if (fresh != null) targetPos = fresh;
        }
        this.f_19804_.m_135381_(FALLING, true);
        this.f_19804_.m_135381_(SCALE, maxScale);  // jump to its full end-scale for impact
        this.fallTicks = 0;
        refreshBoxIfNeeded(true);
        if (targetPos == null) {
            // With no mark, the rock aims at the ground below its base. If none is found, it aims
            // at its own position.
            Vec3 g = snapGround(sl, new Vec3(m_20185_(), 0, m_20189_()), m_20186_());
            targetPos = (g != null) ? g : new Vec3(m_20185_(), m_20186_(), m_20189_());
        }
        // speed scales with distance: near = slow & readable, far = punchy
        Vec3 launchC = visualCenter();
        Vec3 dir = targetPos.m_82546_(launchC);
        double dist = dir.m_82553_();
        // Example: a 24-block distance gives 2.0. The top of 3.4 is reached from about 41 blocks,
        // and anything under 21.6 blocks gets 1.8.
        double cruise = Math.max(LAUNCH_MIN_SPEED, Math.min(LAUNCH_MAX_SPEED, dist / 12.0));
        dir = (dist < 0.01) ? new Vec3(0, -1, 0) : dir.m_82541_();
        this.cruiseSpeed = (float) cruise;
        this.m_20256_(dir.m_82490_(cruise));
        // start rider carry from the launch position
        Vec3 pc = visualCenter(); prevCX = pc.f_82479_; prevCY = pc.f_82480_; prevCZ = pc.f_82481_; carryInit = true;
        Vec3 c2 = visualCenter();
        sl.m_6263_(null, c2.f_82479_, c2.f_82480_, c2.f_82481_,
                ModSounds.URAUME_ICEFALL.get(), SoundSource.PLAYERS, 1.0f, 0.7f);
    }

    // ---------------------------------------------------------------- FLIGHT

    /**
     * Homing flight toward the mark: steers with a capped turn per tick, plows blocks
     * in its path, grazes enemies, and lands on the first ground it meets or on
     * reaching its mark above the ground.
     */
    private void tickFlying(ServerLevel sl) {
        fallTicks++;
        Vec3 aim = (targetPos != null) ? targetPos : new Vec3(m_20185_(), m_20186_(), m_20189_());
        Vec3 cc0 = visualCenter();
        double toMark = aim.m_82554_(cc0);
        // the mark counts as reached within a distance that grows with the rock's size
        double arrival = 2.0 + getRockScale() * 0.30;
        // Example: at scale 4 the mark counts as reached within 2.0 + 1.2 = 3.2 blocks of the
        // visual center.
        if (toMark < arrival) {
            // reached the MARK — but if nothing solid is under it, DON'T lodge in mid-air: home DOWN to the terrain.
            Double groundY = groundTopY(sl, m_20185_(), m_20189_(), m_20186_(), 3, 12);
            // Landing at the mark needs ground within 3 blocks of the rock's base. Otherwise the
            // mark moves straight down and flight continues toward it.
            boolean nearGround = (groundY != null && m_20186_() <= groundY + 3.0);
            if (nearGround) { land(sl, groundY); return; }
            targetPos = new Vec3(m_20185_(), Math.max(sl.m_141937_() + 2, m_20186_() - 80.0), m_20189_());   // drop to ground
            aim = targetPos;   // re-home onto the floor
        }

        // accelerate every tick up to the top speed
        Vec3 vel = this.m_20184_();
        double speed = vel.m_82553_();
        // Speed stays between 1.8 and 5.5. From a 2.0 launch, top speed is reached after about 59
        // ticks.
        double newSpeed = Math.min(FLIGHT_MAX_SPEED, Math.max(LAUNCH_MIN_SPEED, speed + FLIGHT_ACCEL));
        // steer toward the mark, limiting the turn per tick
        Vec3 toTarget = aim.m_82546_(cc0);
        double markDist = toTarget.m_82553_();
        Vec3 want = (markDist > 0.01)
                ? toTarget.m_82541_().m_82490_(newSpeed) : new Vec3(0, -newSpeed, 0);
        if (vel.m_82556_() < 1.0e-6) vel = want;
        Vec3 steer = want.m_82546_(vel);
        // The velocity may change by at most 35% of the new speed per tick, so a sharp turn
        // spreads over several ticks instead of snapping.
        double maxSteer = TURN_RATE * newSpeed;
        if (steer.m_82553_() > maxSteer) steer = steer.m_82541_().m_82490_(maxSteer);
        Vec3 step = vel.m_82549_(steer);
        // normalize AFTER steering so cruise has a hard top speed
        double slen = step.m_82553_();
        // After this rescale the step is exactly newSpeed long, whatever the steering added.
        if (slen > 1.0e-4) step = step.m_82490_(newSpeed / slen);
        this.m_20256_(step);
        this.cruiseSpeed = (float) newSpeed;

        boolean moved = false;
        try {   // move with collision; fall back to a plain reposition if that fails
            m_6478_(net.minecraft.world.entity.MoverType.SELF, step);
            moved = true;
        } catch (Exception ex) {
            // This reposition ignores collision and leaves moved false, so the blocked-downward
            // check below is skipped and the block probes decide the landing.
            try { this.m_6034_(m_20185_() + step.f_82479_, m_20186_() + step.f_82480_, m_20189_() + step.f_82481_); } catch (Exception ignored) {}
        }
        refreshBoxIfNeeded();
        try { supportRiders(sl); } catch (Exception ignored) {}

        Vec3 cc = visualCenter();
        if (f_19797_ % 2 == 0) {   // flight trail
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                    cc.f_82479_, cc.f_82480_, cc.f_82481_, 4, 0.8, 0.8, 0.8, 0.06);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_,
                    cc.f_82479_, cc.f_82480_, cc.f_82481_, 3, 0.6, 0.6, 0.6, 0.04);
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_,
                    cc.f_82479_, cc.f_82480_, cc.f_82481_, 5, 1.2, 1.2, 1.2, 0.1);
        }
        // continuous flight audio
        if (f_19797_ % 10 == 0)
            sl.m_6263_(null, cc.f_82479_, cc.f_82480_, cc.f_82481_, net.minecraft.sounds.SoundEvents.f_11936_, net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.5f);
        if (fallTicks % 15 == 0)
            sl.m_6263_(null, cc.f_82479_, cc.f_82480_, cc.f_82481_, net.minecraft.sounds.SoundEvents.f_12230_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 0.4f);

        // clear breakable blocks inside the rock's box every 3rd tick
        if (f_19797_ % 3 == 0) { try { plowAside(sl); } catch (Exception ignored) {} }
        grazeEnemies(sl);

        // ---- DESTINATION/TERRAIN COLLISION ----
        boolean hitGround = false;
        if (moved && this.f_19863_ && step.f_82480_ < -0.01) hitGround = true;   // downward move blocked by the ground
        else {
            // Without a blocked downward move, the fallbacks below count as ground: a solid block
            // at the rock's own position, a solid block underneath with the base within 0.35 of
            // its top, a one-block downward ray hit, or a surface within 0.15.
            BlockPos feet = m_20183_();
            if (isSolidAt(sl, feet)) hitGround = true;                          // rode into stone
            else if (isSolidAt(sl, feet.m_7495_())) {
                double top = feet.m_7495_().m_123342_() + 1.0;
                if (m_20186_() - top <= 0.35) hitGround = true;                 // resting ON a block
            }
            if (!hitGround) {   // probe the floor 1 block below
                Vec3 from = new Vec3(m_20185_(), m_20186_() + 0.1, m_20189_());
                Vec3 to = from.m_82520_(0, -1.0, 0);
                net.minecraft.world.phys.BlockHitResult br = sl.m_45547_(new net.minecraft.world.level.ClipContext(
                        from, to, net.minecraft.world.level.ClipContext.Block.COLLIDER,
                        net.minecraft.world.level.ClipContext.Fluid.NONE, this));
                if (br.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK) hitGround = true;
            }
            if (!hitGround) {   // just above the ground top of this column
                Double surface = groundTopY(sl, m_20185_(), m_20189_(), m_20186_(), 3, 10);
                if (surface != null && m_20186_() <= surface + 0.15) hitGround = true;
            }
        }
        if (hitGround) {
            // The landing height comes from a scan 3 above to 12 below. If nothing is found, the
            // rock's current base height is used.
            Double surface = groundTopY(sl, m_20185_(), m_20189_(), m_20186_(), 3, 12);
            land(sl, surface != null ? surface : m_20186_());
            return;
        }
        // After 400 flight ticks the mark is reset on every tick to 80 blocks below, but never
        // lower than two above sl.m_141937_(). The 900-tick discard in m_8119_ stays the final
        // stop.
        if (fallTicks > MAX_FLIGHT_TICKS) {   // safety: re-aim straight down
            targetPos = new Vec3(m_20185_(), Math.max(sl.m_141937_() + 2, m_20186_() - 80.0), m_20189_());
        }
    }

    /** Damages and knocks aside enemies the flying rock passes close to. */
    private void grazeEnemies(ServerLevel sl) {
        Vec3 cc = visualCenter();
        LivingEntity owner = resolveOwner(sl);
        Entity attacker = (owner != null) ? owner : this;
        double s = getRockScale();
        // The sweep is a cube, not a sphere, with half-extent 2.4 + 0.35 × scale (3.8 at scale 4).
        // At the default damage of 20, a graze deals 8, plus a frost touch of 4.
        AABB sweep = new AABB(cc, cc).m_82400_(2.4 + s * 0.35);
        for (LivingEntity le : sl.m_6443_(LivingEntity.class, sweep, x -> true)) {
            if (!le.m_6084_()) continue;
            if (owner != null && (le == owner || le.m_7307_(owner))) continue;   // the caster and allies are spared
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // The graze's own hit starts that window, so an enemy staying in the sweep is hit
            // again only once it ends.
            if (le.f_19802_ > 0) continue;   // still invulnerable from a recent hit
            le.m_6469_(UraumeFrostUtil.frostDamage(sl, attacker), damage * 0.4f);
            UraumeFrostUtil.frostTouch(sl, attacker, le, 5, damage * 0.2f);
            Vec3 push = new Vec3(le.m_20185_() - cc.f_82479_, 0, le.m_20189_() - cc.f_82481_);
            // An enemy exactly under the center is pushed along +Z, so a zero vector is never
            // normalized.
            if (push.m_82556_() < 0.01) push = new Vec3(0, 0, 1);
            push = push.m_82541_();
            le.m_20256_(le.m_20184_().m_82520_(push.f_82479_ * 1.2, 0.4, push.f_82481_ * 1.2));
            le.f_19864_ = true;
        }
    }

    // ---------------------------------------------------------------- IMPACT

    private void land(ServerLevel sl, double surfaceY) {
        LivingEntity owner = resolveOwner(sl);
        Entity attacker = (owner != null) ? owner : this;
        float s = getRockScale();
        // Example: at scale 4 the radius is 6 + 4.8 = 10.8. The blast area is a cube of that
        // half-extent around mid-hull.
        double radius = 6.0 + s * 1.2;
        double vr = meteorHalfHeight();
        Vec3 center = new Vec3(m_20185_(), m_20186_() + vr, m_20189_());  // blast center at mid-hull (visual center)

        for (Entity e : sl.m_6443_(Entity.class, new AABB(center, center).m_82400_(radius), x -> true)) {
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
            if (owner != null && (le == owner || le.m_7307_(owner))) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // Zeroing f_19802_ and the attack_cool entries first lets the landing hit register
            // even on an enemy grazed during the last flight ticks.
            le.f_19802_ = 0;
            le.getPersistentData().m_128379_("attack_cool", true);
            le.getPersistentData().m_128347_("attack_cool_time", 0.0);
            le.m_6469_(UraumeFrostUtil.frostDamage(sl, attacker), damage);
            UraumeFrostUtil.frostTouch(sl, attacker, le, 10, damage * 0.4f);
            Vec3 push = new Vec3(le.m_20185_() - center.f_82479_, 0, le.m_20189_() - center.f_82481_);
            if (push.m_82556_() < 0.01) push = new Vec3(0, 0, 1);
            push = push.m_82541_();
            le.m_20256_(le.m_20184_().m_82520_(push.f_82479_ * 1.8, 0.9, push.f_82481_ * 1.8));
            le.f_19864_ = true;
        }

        // -------- impact shapes the GROUND BELOW the rock -------------
        Vec3 groundPoint = new Vec3(m_20185_(), surfaceY, m_20189_());
        // open a crater and frost the ground around it
        UraumeFrostUtil.destroyCrater(sl, groundPoint, radius * 0.75);
        UraumeFrostUtil.frostGround(sl, groundPoint, radius + 3.0);
        // Crater 0.75 × radius (8.1 at scale 4), frost radius + 3 (13.8). The frost radius is kept
        // as the starting point of the lodged spread.
        frostBaseRadius = (float) (radius + 3.0);
        // a ring of ground spikes around the impact point
        for (int i = 0; i < 12; i++) {
            // Twelve spikes 30° apart, each with up to about 29° (0.5 rad) of jitter.
            double a = (Math.PI * 2 * i / 12.0) + Math.random() * 0.5;
            // Spikes land from 2 blocks out up to the blast radius. A spot where snapGround finds
            // no ground gets no spike.
            double rr = 2.0 + Math.random() * Math.max(0.5, radius - 2.0);
            Vec3 spot = new Vec3(groundPoint.f_82479_ + Math.sin(a) * rr, 0,
                    groundPoint.f_82481_ + Math.cos(a) * rr);
            Vec3 ground = snapGround(sl, spot, groundPoint.f_82480_);
            if (ground != null) UraumeGroundSpikeEntity.grow(sl, ground);
        }
        // the impact point stays a frost zone that keeps damaging enemies while the rock lies there
        if (owner != null) {
            float zoneDmg;
            try { zoneDmg = UraumeFrostUtil.scaledFreeze(owner, 0.6f, 4f); } catch (Exception e) { zoneDmg = 4f; }
            // Zone radius 0.8 × radius + 2 (10.64 at scale 4). The zone lasts 1200 ticks, a third
            // of the lodge time, and is only made when the owner resolves.
            UraumeFrostZoneEntity.frostZone(sl, owner, center, (float) (radius * 0.8) + 2f, 1200, zoneDmg);
        }
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_, center.f_82479_, center.f_82480_, center.f_82481_, 80, 4, 3, 4, 0.14);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123754_, center.f_82479_, center.f_82480_, center.f_82481_, 40, 3, 2.5, 3, 0.16);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 30, 3.5, 2, 3.5, 0.08);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 24, 3, 2, 3, 0.06);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0, 0, 0, 0);
        sl.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 0.7f);
        UraumeFrostUtil.playShatter(sl, center.f_82479_, center.f_82480_, center.f_82481_, 1.6f);

        // ---- LODGE: hold the rock AT the impact point as a frozen, stationary mass ----
        this.f_19804_.m_135381_(LODGED, true);
        this.lodgeTicks = 0;
        this.m_20334_(0, 0, 0);
        double restY = surfaceY - 0.35;   // rest slightly sunk into the ground
        this.m_6021_(m_20185_(), restY, m_20189_());
        // Order matters: lodge, stop, lower, then resize the box, and only then build the dome, so
        // the dome takes its shape from the final resting spot at full scale.
        refreshBoxIfNeeded(true);
        try { placeCollisionDome(sl); } catch (Exception ignored) {}   // solid blocks so the rock can be stood on
        try { supportRiders(sl); } catch (Exception ignored) {}
        Vec3 c = visualCenter();
        // landing dust at the rock's base
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_,
                c.f_82479_, m_20186_() + 0.4, c.f_82481_, 32, 3.0, 0.7, 3.0, 0.12);
        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_,
                c.f_82479_, m_20186_() + 0.4, c.f_82481_, 56, 3.6, 1.2, 3.6, 0.14);
    }

    /**
     * Fills the lodged rock's shape (a half-ellipsoid dome from its base up to its surface)
     * with barrier blocks wherever the world is air or replaceable, so entities can stand on
     * and collide with it. Placed blocks are recorded and removed when the rock goes away.
     */
    private void placeCollisionDome(ServerLevel sl) {
        double rx = meteorHalfWidth();                       // horizontal base radius
        double ry = meteorHalfHeight();                      // vertical half-height
        double cx = m_20185_(), cy = m_20186_() + ry, cz = m_20189_();   // rock center (mid-height)
        double baseY = m_20186_();                           // bottom of the rock
        // Example: at scale 4, rx is 5.4, so a 13 × 13 column grid is scanned. Columns with dx² +
        // dz² over rx² are skipped, and the center column reaches 12.8 above the base.
        int irx = (int) Math.ceil(rx);
        BlockPos base = BlockPos.m_274561_(cx, baseY, cz);
        net.minecraft.world.level.block.state.BlockState barrier = net.minecraft.world.level.block.Blocks.f_50375_.m_49966_();
        for (int dx = -irx; dx <= irx; dx++) {
            for (int dz = -irx; dz <= irx; dz++) {
                double h2 = (dx * (double) dx + dz * (double) dz) / (rx * rx);
                if (h2 > 1.0) continue;
                double surfaceY = cy + ry * Math.sqrt(Math.max(0, 1.0 - h2));   // upper ellipsoid surface over this column
                int topB = (int) Math.floor(surfaceY);
                int botB = (int) Math.floor(baseY);
                for (int by = botB; by <= topB; by++) {
                    BlockPos p = new BlockPos(base.m_123341_() + dx, by, base.m_123343_() + dz);
                    net.minecraft.world.level.block.state.BlockState cur = sl.m_8055_(p);
                    // Only air or replaceable blocks are overwritten, so terrain inside the rock
                    // stays and is never listed for removal.
                    if (cur.m_60795_() || cur.m_247087_()) {
                        sl.m_7731_(p, barrier, 3);
                        collisionBlocks.add(p.m_7949_());
                    }
                }
            }
        }
    }

    private void removeCollisionDome(ServerLevel sl) {
        net.minecraft.world.level.block.state.BlockState air = net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
        // Only positions that still hold the dome block are reset to air, so a block put there by
        // something else after landing is kept.
        for (BlockPos p : collisionBlocks)
            if (sl.m_8055_(p).m_60713_(net.minecraft.world.level.block.Blocks.f_50375_))
                sl.m_7731_(p, air, 3);
        collisionBlocks.clear();
    }

    // ---------------------------------------------------------------- LODGED

    /** The iced-over rock: a STATIONARY frozen mass that frosts enemies near it, slowly freezes the ground around itself, and despawns after a long hold. */
    private void tickLodged(ServerLevel sl) {
        // hold it put — kill any drift the lodge landed with
        this.m_20334_(0, 0, 0);
        refreshBoxIfNeeded();
        lodgeTicks++;
        // keep riders up on top of the lodged rock
        try { supportRiders(sl); } catch (Exception ignored) {}

        LivingEntity owner = resolveOwner(sl);
        Entity attacker = (owner != null) ? owner : this;
        float s = getRockScale();

        Vec3 center = visualCenter();

        // CHIP: frost nearby enemies every 10 ticks.
        if (lodgeTicks % 10 == 0) {
            // The chip area is a cube of half-extent 2 + scale (6 at scale 4). With no owner, each
            // chip is 3.
            for (Entity e : sl.m_6443_(Entity.class, new AABB(center, center).m_82400_(2.0 + s),
                    x -> true)) {
                if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
                if (owner != null && (le == owner || le.m_7307_(owner))) continue;
                if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
                float chip;
                try { chip = owner != null ? UraumeFrostUtil.scaledFreeze(owner, 0.3f, 1.5f) : 3f; } catch (Exception ex) { chip = 3f; }
                UraumeFrostUtil.frostTouch(sl, attacker, le, 3, chip);
            }
        }

        // a heavier hit on nearby enemies every 40 ticks, bypassing their hit cooldown
        if (lodgeTicks % 40 == 0)
            for (Entity e : sl.m_6443_(Entity.class, new AABB(center, center).m_82400_(2.0 + s), x -> true)) {
                if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
                if (owner != null && (le == owner || le.m_7307_(owner))) continue;
                if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
                // On these ticks the 10-tick chip pass has also run, since 40 is a multiple of 10.
                // At the default damage of 20 this hit deals 6.
                le.f_19802_ = 0;
                le.getPersistentData().m_128379_("attack_cool", true);
                le.getPersistentData().m_128347_("attack_cool_time", 0.0);
                le.m_6469_(UraumeFrostUtil.frostDamage(sl, attacker), damage * 0.3f);
                le.f_19864_ = true;
            }

        // FROST GROUND: spread slowly outward once a second, up to a limit.
        if (lodgeTicks % 20 == 0) {
            // The spread grows 0.03 blocks per tick and reaches its cap of base + 12 after 400
            // lodged ticks. At scale 4 it goes from 13.8 to 25.8.
            float spreadR = Math.min(frostBaseRadius + 12f, frostBaseRadius + lodgeTicks * 0.03f);
            UraumeFrostUtil.frostGround(sl, center, spreadR);
            if (lodgeTicks % 60 == 0) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_,
                        center.f_82479_, center.f_82480_, center.f_82481_, 24,
                        spreadR * 0.5, 2, spreadR * 0.5, 0.05);
                UraumeFrostUtil.playShatter(sl, center.f_82479_, m_20186_() + 1.0, center.f_82481_, 0.6f);
            }
        }

        // subtle idle mist off the rock
        if (lodgeTicks % 15 == 0) {
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_,
                    center.f_82479_, center.f_82480_, center.f_82481_, 4, s * 0.8, 1.2, s * 0.8, 0.03);
        }

        // expire after the long hold
        if (lodgeTicks >= LODGE_LIFE_TICKS) {
            // 3600 ticks is three minutes at 20 ticks per second.
            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175821_,
                    center.f_82479_, center.f_82480_, center.f_82481_, 40, 2, 2, 2, 0.1);
            UraumeFrostUtil.playShatter(sl, center.f_82479_, center.f_82480_, center.f_82481_, 1.0f);
            this.m_146870_();
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The dome is cleared only for these two removal reasons. For any other reason, such as a
        // chunk unload, the blocks stay in the world, and the saved CollisionBlocks list lets a
        // later removal clear them.
        if ((reason == Entity.RemovalReason.DISCARDED || reason == Entity.RemovalReason.KILLED)
                && this.m_9236_() instanceof ServerLevel sl) {
            try { removeCollisionDome(sl); } catch (Exception ignored) {}
        }
        super.m_142687_(reason);
    }

    // ---------------------------------------------------------------- helpers

    private static boolean isSolidAt(ServerLevel sl, BlockPos p) {
        net.minecraft.world.level.block.state.BlockState st = sl.m_8055_(p);
        if (st.m_60795_()) return false;
        if (!st.m_60819_().m_76178_()) return false;   // blocks holding fluid aren't impact walls
        return !st.m_60812_(sl, p).m_83281_();
    }

    /**
     * Top surface of the terrain column under {x,z}: scans down from {@code up}
     * blocks above {@code refY} to {@code down} blocks below it. Returns the
     * surface Y, or null if no ground within reach.
     */
    private static Double groundTopY(ServerLevel sl, double x, double z, double refY, int up, int down) {
        // give up when the reference height is far outside the world
        try { if (refY < sl.m_141937_() - 32 || refY > sl.m_151558_() + 32) return null; } catch (Exception ignored) {}
        BlockPos base = BlockPos.m_274561_(x, refY, z);
        for (int dy = up; dy >= -down; dy--) {
            BlockPos p = base.m_7918_(0, dy, 0);
            // Rows outside the world's height are skipped rather than ending the scan.
            if (p.m_123342_() < sl.m_141937_() || p.m_123342_() > sl.m_151558_()) continue;
            // Returns the top face, block Y + 1. The scan runs downward, so the highest solid
            // block in the window wins, even one above refY. Example: refY 64 with up 3 and down
            // 12 scans Y 67 down to 52.
            if (isSolidAt(sl, p)) return p.m_123342_() + 1.0;
        }
        return null;
    }

    /**
     * PLOWING: clears the blocks inside the rock's box above its floor level. Only solid,
     * fluid-free, breakable blocks without block entities are removed, and a few specific
     * blocks are always spared. Does nothing when mob griefing is off.
     */
    private void plowAside(ServerLevel sl) {
        AABB box;
        try { box = this.m_20191_(); } catch (Exception e) { return; }
        // If the game rule cannot be read, plowing goes ahead as if griefing were on.
        boolean grief; try { grief = sl.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_); } catch (Exception e) { grief = true; }
        if (!grief) return;   // mobGriefing off = break nothing
        // The box bottom sits at the rock's base, so this skips the box's bottom block layer.
        // Plowing never digs under the rock, and the ground below stays for the landing checks.
        int floorY = m_20183_().m_123342_();   // nothing at or below the rock's own block level is plowed
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        // The box grows 2.7 blocks wide and 3.2 tall per unit of scale, so from roughly scale 9
        // this cap is hit and nothing is plowed at all.
        if (x1 - x0 > 24 || y1 - y0 > 28 || z1 - z0 > 24) return;   // sanity cap on the scanned volume
        for (int bx = x0; bx <= x1; bx++) for (int by = y0; by <= y1; by++) { if (by <= floorY) continue;
          for (int bz = z0; bz <= z1; bz++) {
            BlockPos p = new BlockPos(bx, by, bz);
            net.minecraft.world.level.block.state.BlockState st = sl.m_8055_(p);
            if (st.m_60795_() || !st.m_60819_().m_76178_() || !st.m_60815_()) continue;
            if (st.m_60713_(Blocks.f_50752_) || st.m_60713_(Blocks.f_50080_)
                    || st.m_60713_(Blocks.f_50723_)) continue;
            float hardness = st.m_60800_(sl, p);
            if (hardness < 0.0f || hardness >= 50.0f) continue;   // unbreakable or very hard blocks stay
            if (sl.m_7702_(p) != null) continue;                 // never break blocks with block entities
            sl.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
          } }
    }

    /**
     * Scans from 4 blocks above {@code refY} down to 12 below for the first free
     * block over solid ground. Returns the standing position (block column center,
     * floor+0.0), or null if none is found.
     */
    private static Vec3 snapGround(ServerLevel sl, Vec3 spot, double refY) {
        BlockPos base = BlockPos.m_274561_(spot.f_82479_, refY, spot.f_82481_);
        // 17 positions in all. The result sits at the column center, with Y on the top face of the
        // solid block below.
        for (int dy = 4; dy >= -12; dy--) {
            BlockPos p = base.m_7918_(0, dy, 0);
            if (isSolidAt(sl, p.m_7495_()) && !isSolidAt(sl, p)) {
                return new Vec3(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5);
            }
        }
        return null;
    }

    /**
     * DYNAMIC lock-aim: the mark tracks wherever the caster is aiming RIGHT NOW —
     * a real mob near the look ray first, else the block the look ray hits,
     * else a point ahead along the look ray.
     */
    private static Vec3 computeDynamicMark(ServerLevel sl, LivingEntity caster) {
        LivingEntity target = findAimTarget(sl, caster, TARGET_RANGE, TARGET_SPREAD_DEG);
        if (target != null)
            return new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_());
        Vec3 eye;
        try { eye = caster.m_146892_(); } catch (Exception e) {
            eye = new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20192_(), caster.m_20189_());
        }
        Vec3 look = caster.m_20154_().m_82541_();
        Vec3 end = eye.m_82549_(look.m_82490_(TARGET_RANGE));
        // OUTLINE shapes let a block a player can target but not collide with still take the mark.
        net.minecraft.world.phys.BlockHitResult hit = sl.m_45547_(new net.minecraft.world.level.ClipContext(eye, end,
                net.minecraft.world.level.ClipContext.Block.OUTLINE,
                net.minecraft.world.level.ClipContext.Fluid.NONE, caster));
        if (hit != null && hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.MISS)
            return hit.m_82450_();
        // no target and no block in view: plant the mark a short distance ahead along the look ray
        return eye.m_82549_(look.m_82490_(TARGET_AHEAD));
    }

    /**
     * Nearest living mob inside a forward cone of the caster's look.
     */
    private static LivingEntity findAimTarget(ServerLevel sl, LivingEntity caster,
                                              double range, double spreadDeg) {
        Vec3 eye;
        try { eye = caster.m_146892_(); } catch (Exception e) {
            eye = new Vec3(caster.m_20185_(), caster.m_20186_() + caster.m_20192_(), caster.m_20189_());
        }
        Vec3 look = caster.m_20154_().m_82541_();
        AABB box = new AABB(eye, eye).m_82400_(range);
        // Starting past range means the first mob in the cone always wins. The nearest mob is
        // picked, not the one closest to the crosshair.
        LivingEntity best = null; double bestDist = range + 1;
        for (Entity e : sl.m_6443_(Entity.class, box, x -> true)) {
            if (!(e instanceof LivingEntity le) || e == caster || !le.m_6084_()) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;   // never lock creative/spectator players
            try { if (le.m_7307_(caster)) continue; } catch (Exception ignored) {}
            Vec3 to = new Vec3(le.m_20185_() - eye.f_82479_,
                    le.m_20186_() + le.m_20206_() * 0.5 - eye.f_82480_,
                    le.m_20189_() - eye.f_82481_);
            double dist = to.m_82553_();
            // Mobs closer than 0.5 are skipped, since so short a vector gives no reliable
            // direction.
            if (dist > range || dist < 0.5) continue;
            double angle;
            try {
                // The dot product is clamped to [-1, 1] so rounding can never turn acos into NaN.
                angle = Math.toDegrees(Math.acos(
                        Math.max(-1, Math.min(1, to.m_82541_().m_82526_(look)))));
            } catch (Exception ex) { continue; }
            if (angle <= spreadDeg && dist < bestDist) { bestDist = dist; best = le; }
        }
        return best;
    }

    /**
     * MASS CARRY: living entities on the rock's dome are kept standing on its surface and
     * carried along with its movement; those sunk a little inside are lifted onto the
     * surface, and those pressed against its sides are pushed outward.
     */
    private void supportRiders(ServerLevel sl) {
        Vec3 c = visualCenter();
        // At scale 4 the rider surface is 5.13 wide and 5.76 tall in half-extents, a little inside
        // the hitbox.
        double rx = Math.max(0.4, meteorHalfWidth() * 0.95);
        double ry = Math.max(0.5, meteorHalfHeight() * 0.90);
        // the rock's movement since last tick; riders are carried by it
        double cdx = 0, cdy = 0, cdz = 0;
        if (carryInit) {
            cdx = c.f_82479_ - prevCX; cdy = c.f_82480_ - prevCY; cdz = c.f_82481_ - prevCZ;
            // The squared limit of 36 means a move over 6 blocks in one tick is not carried. Top
            // flight speed is 5.5 blocks per tick, so normal flight always stays under it.
            if (cdx * cdx + cdy * cdy + cdz * cdz > 36.0) { cdx = cdy = cdz = 0; }   // large jumps (teleports) aren't carried
        }
        double query = Math.max(rx, ry) + 2.5;
        List<Entity> near = sl.m_6443_(Entity.class, new AABB(c, c).m_82400_(query), x -> true);
        for (Entity e : near) {
            if (e == this || e.m_20159_()) continue;   // skip passengers
            if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double px = e.m_20185_(), py = e.m_20186_(), pz = e.m_20189_();
            double nx = (px - c.f_82479_) / rx, nz = (pz - c.f_82481_) / rx;   // horizontal position normalized by the radius
            double h2 = nx * nx + nz * nz;
            Vec3 ev = e.m_20184_();
            // standing on (or just under) the dome surface and not moving upward: keep it on the surface
            if (h2 < 1.0) {
                double surfY = c.f_82480_ + ry * Math.sqrt(Math.max(0, 1.0 - h2));
                double off = py - surfY;
                // A rider is held in a band from 0.5 above to 1.4 below the surface. Rising faster
                // than 0.08 per tick, as in a jump, releases them.
                if (ev.f_82480_ <= 0.08 && off <= 0.5 && off >= -1.4) {
                    boolean moved = Math.abs(cdx) > 0.001 || Math.abs(cdy) > 0.001 || Math.abs(cdz) > 0.001;
                    // A still rider on a still rock is only moved when off the surface by more
                    // than 0.03, so it is not repositioned every tick.
                    if (Math.abs(off) > 0.03 || moved) {
                        e.m_6021_(px + cdx, surfY, pz + cdz);
                    }
                    e.m_20334_(ev.f_82479_, ev.f_82480_ < 0.0 ? 0.0 : ev.f_82480_, ev.f_82481_);
                    e.f_19789_ = 0;
                    e.f_19864_ = true;
                    continue;
                }
            }
            double ny = (py - c.f_82480_) / ry;
            double d2 = h2 + ny * ny;
            // d2 under 0.8 means well inside the ellipsoid, not just grazing its edge.
            if (d2 < 0.80 && h2 < 1.0) {
                // inside the rock: lift onto the surface
                double surfY = c.f_82480_ + ry * Math.sqrt(Math.max(0, 1.0 - h2));
                e.m_6021_(px + cdx, surfY + 0.1, pz + cdz);
                e.m_20334_(ev.f_82479_, Math.max(0, ev.f_82480_), ev.f_82481_);
                e.f_19789_ = 0;
                e.f_19864_ = true;
                continue;
            }
            // The side zone reaches 1.1 radii horizontally and from -0.55 to 0.75 half-heights
            // vertically.
            if (h2 < 1.21 && ny > -0.55 && ny < 0.75) {
                // against the side: push outward
                double dist = Math.sqrt(Math.max(1e-6, h2));
                // Example: at the edge (dist 1.0) with rx 5.13, the outward move is 0.12 × 2.565 ≈
                // 0.31 blocks, and never less than 0.05 × rx / 2.
                double push = Math.max(0.05, 1.12 - dist);
                double ox = nx / dist, oz = nz / dist;
                e.m_6021_(px + ox * push * rx * 0.5 + cdx, py + cdy * 0.5, pz + oz * push * rx * 0.5 + cdz);
                e.m_20334_(ev.f_82479_ + ox * 0.25, ev.f_82480_, ev.f_82481_ + oz * 0.25);
                e.f_19864_ = true;
            }
        }
        // The reference is updated on every call, so the carry always covers exactly the movement
        // since the last call.
        prevCX = c.f_82479_; prevCY = c.f_82480_; prevCZ = c.f_82481_; carryInit = true;
    }

    // ---------------------------------------------------------------- data

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(SCALE, 1.0F);
        this.f_19804_.m_135372_(FALLING, false);
        this.f_19804_.m_135372_(LODGED, false);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        float s = tag.m_128441_("Scale") ? tag.m_128457_("Scale") : 1.0f;
        this.f_19804_.m_135381_(SCALE, Math.max(0.3f, s));
        this.f_19804_.m_135381_(FALLING, tag.m_128471_("Falling"));
        this.f_19804_.m_135381_(LODGED, tag.m_128471_("Lodged"));
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
        if (tag.m_128441_("TX"))
            this.targetPos = new Vec3(tag.m_128459_("TX"), tag.m_128459_("TY"), tag.m_128459_("TZ"));
        this.damage = tag.m_128441_("Damage") ? tag.m_128457_("Damage") : 20f;
        this.maxScale = tag.m_128441_("MaxScale") ? Math.max(2.0f, tag.m_128457_("MaxScale")) : 4.0f;
        this.formTicks = tag.m_128451_("FormTicks");
        this.chunksSpawned = tag.m_128451_("ChunksSpawned");
        this.lodgeTicks = tag.m_128451_("LodgeTicks");
        this.fallTicks = tag.m_128451_("FallTicks");
        this.cruiseSpeed = tag.m_128441_("Cruise") ? tag.m_128457_("Cruise") : 2.2f;
        this.frostBaseRadius = tag.m_128441_("FrostR") ? tag.m_128457_("FrostR") : 10f;
        // Cleared first so loading never adds positions twice.
        collisionBlocks.clear();
        if (tag.m_128441_("CollisionBlocks")) for (long l : tag.m_128467_("CollisionBlocks")) collisionBlocks.add(BlockPos.m_122022_(l));
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Scale", getRockScale());
        tag.m_128379_("Falling", this.f_19804_.m_135370_(FALLING));
        tag.m_128379_("Lodged", this.f_19804_.m_135370_(LODGED));
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        if (targetPos != null) {
            tag.m_128347_("TX", targetPos.f_82479_);
            tag.m_128347_("TY", targetPos.f_82480_);
            tag.m_128347_("TZ", targetPos.f_82481_);
        }
        tag.m_128350_("Damage", damage);
        tag.m_128350_("MaxScale", maxScale);
        tag.m_128405_("FormTicks", formTicks);
        tag.m_128405_("ChunksSpawned", chunksSpawned);
        tag.m_128405_("LodgeTicks", lodgeTicks);
        tag.m_128405_("FallTicks", fallTicks);
        tag.m_128350_("Cruise", cruiseSpeed);
        tag.m_128350_("FrostR", frostBaseRadius);
        long[] arr = new long[collisionBlocks.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = collisionBlocks.get(i).m_121878_();
        tag.m_128388_("CollisionBlocks", arr);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }   // cannot be damaged
}
