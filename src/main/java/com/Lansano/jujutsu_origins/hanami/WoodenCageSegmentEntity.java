/*
 * Builds chains of wooden segment entities that either grow toward a target one segment per update
 * or are laid out at once along a straight line to it, and then hold entities that come close.
 * spawnRoot places a single tip. On each m_8119_ call that passes the f_46443_ check, a tip with a
 * target runs growOrBind, which steers a new child one SEGMENT_LENGTH step toward the target and
 * hands the tip role to it. spawnDomainSpear instead fills the whole path with segments that are
 * already bound. Bound segments run applyBindWobble, containEntities and blockPassingEntities on
 * every update until ageTicks reaches lifespan.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class WoodenCageSegmentEntity extends Animal implements GeoEntity {

    /**
     * Chain position of a segment: 0 for a root or the first spear segment, and the parent's index
     * plus one for each grown child. Growth stops at MAX_CHAIN_INDEX, and a higher index lowers
     * the steering damping.
     */
    public static final EntityDataAccessor<Integer> INDEX =
            SynchedEntityData.m_135353_(WoodenCageSegmentEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<String> VISUAL_STATE =
            SynchedEntityData.m_135353_(WoodenCageSegmentEntity.class, EntityDataSerializers.f_135030_);
    // Synced scale factor — defaults to 1.0.
    public static final EntityDataAccessor<Float> SEG_SCALE =
            SynchedEntityData.m_135353_(WoodenCageSegmentEntity.class, EntityDataSerializers.f_135029_);

    /**
     * A tip older than GROWTH_WINDOW_TICKS, or one at MAX_CHAIN_INDEX, stops growing.
     * BIND_DISTANCE and BIND_TRIGGER_TICKS decide when a tip binds. SEGMENT_LENGTH times the
     * segment scale is the spacing between a parent and its child.
     */
    public static final int   GROWTH_WINDOW_TICKS = 30;
    public static final double BIND_DISTANCE      = 1.4;
    public static final int   BIND_TRIGGER_TICKS  = 2;
    public static final float SEGMENT_LENGTH      = 0.375f;
    public static final int   MAX_CHAIN_INDEX     = 25;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * containEntities compares this with the m_20149_ string of each nearby entity and skips the
     * entity that matches.
     */
    public String  ownerUUID  = "";
    @Nullable public UUID targetUUID = null;
    /**
     * Only blockPassingEntities reads this, as a gate. It is never written to NBT, so it is null
     * after a load.
     */
    @Nullable private Vec3 targetVec  = null;

    /**
     * A segment grows only while isTip is set and bound is not. It acts on nearby entities only
     * while bound, and it is removed once ageTicks reaches lifespan.
     */
    private int  lifespan       = 100;
    private int  ageTicks       = 0;
    private boolean isTip       = false;
    /**
     * Counts updates spent within BIND_DISTANCE while growing, and resets to 0 outside that range.
     * On a bound segment, any positive value also turns on applyBindWobble.
     */
    private int  bindCloseTicks = 0;
    private boolean bound       = false;

    /**
     * containEntities searches a cube reaching COLLISION_RANGE out from the segment on every axis,
     * and pushes with COLLISION_PUSH_STRENGTH.
     */
    private static final double COLLISION_PUSH_STRENGTH = 0.35;
    private static final double COLLISION_RANGE         = 0.8;


    public WoodenCageSegmentEntity(EntityType<? extends Animal> type, Level world) {
        super(type, world);
        this.f_19794_ = false;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    public WoodenCageSegmentEntity(PlayMessages.SpawnEntity packet, Level world) {
        // Ignores the packet's contents and builds the segment from the registered type.
        this(ModEntities.WOODEN_CAGE_SEGMENT.get(), world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0);
    }

    @Override protected void m_8099_() {}

    /**
     * Each accessor has to be defined here before getIndex, getSegScale or their setters use it.
     * The defaults are index 0 and scale 1.0.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(INDEX,        0);
        this.f_19804_.m_135372_(VISUAL_STATE, "pop_in");
        this.f_19804_.m_135372_(SEG_SCALE,    1.0f);
    }


    public int    getIndex()          { return this.f_19804_.m_135370_(INDEX); }
    public void   setIndex(int i)     { this.f_19804_.m_135381_(INDEX, i); }
    public void   setSegScale(float s){ this.f_19804_.m_135381_(SEG_SCALE, s); }
    public float  getSegScale()       { return this.f_19804_.m_135370_(SEG_SCALE); }
    public void   setLifespan(int t)  { this.lifespan = t; }
    public void   setIsTip(boolean t) { this.isTip = t; }
    public boolean isBound()          { return this.bound; }


    /**
     * Lays out a straight, fully formed spear from spawnPos to the target's current position, all
     * at scale 1.0. Because every segment starts bound, none of them ever calls growOrBind.
     */
    public static void spawnDomainSpear(ServerLevel world, Vec3 spawnPos,
                                        LivingEntity target, String ownerUUID, int lifespan) {
        Vec3 tPos = target.m_20182_();
        Vec3 dir  = tPos.m_82546_(spawnPos);
        double totalDist = dir.m_82553_();
        // Returns when the target is closer than 0.5, which also keeps the normalization below
        // away from a near-zero vector.
        if (totalDist < 0.5) return;
        dir = dir.m_82541_();

        // Normal wooden spear: scale 1.0
        float scale   = 1.0f;
        float segLen  = SEGMENT_LENGTH * scale;
        // The divisor is 0.375 × 3 = 1.125. A distance of 6 gives ceil(5.33) = 6 segments spaced
        // 1.0 apart. A distance of 2 gives ceil(1.78) = 2, which is raised to the minimum of 3.
        int count = Math.max(3, (int) Math.ceil(totalDist / (segLen * 3f)));

        float bodyYaw   = (float)(Mth.m_14136_(-dir.f_82479_, dir.f_82481_) * (180f / Math.PI));
        float bodyPitch = (float)-(Math.asin(dir.f_82480_) * (180f / Math.PI));

        for (int i = 0; i < count; i++) {
            // t runs from 1/count up to 1, so the first segment sits one step out from spawnPos
            // and the last lands on the target's position.
            double t = (double)(i + 1) / count;
            Vec3 pos = spawnPos.m_82549_(dir.m_82490_(t * totalDist));

            WoodenCageSegmentEntity seg =
                    new WoodenCageSegmentEntity(ModEntities.WOODEN_CAGE_SEGMENT.get(), world);
            seg.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, bodyYaw, bodyPitch);
            seg.setIndex(i);
            seg.ownerUUID   = ownerUUID;
            seg.targetUUID  = target.m_20148_();
            seg.targetVec   = tPos;
            seg.setLifespan(lifespan);
            seg.setSegScale(scale);
            seg.bound       = true;
            seg.isTip       = (i == count - 1);
            // Only the last segment gets a positive bindCloseTicks, so only it runs
            // applyBindWobble.
            if (i == count - 1) seg.bindCloseTicks = BIND_TRIGGER_TICKS;
            world.m_7967_(seg);
        }
    }

    /**
     * Spawns a single root segment that grows towards the target as a tip.
     */
    public static WoodenCageSegmentEntity spawnRoot(ServerLevel world, Vec3 pos, float yaw,
                                                    @Nullable LivingEntity target,
                                                    String ownerUUID, int lifespan,
                                                    float scale) {
        // With a null target, the first growOrBind call finds no target and turns the root into a
        // bound segment, so it never spawns a child.
        WoodenCageSegmentEntity seg =
                new WoodenCageSegmentEntity(ModEntities.WOODEN_CAGE_SEGMENT.get(), world);
        seg.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0f);
        seg.setIndex(0);
        seg.ownerUUID  = ownerUUID;
        seg.targetUUID = (target != null) ? target.m_20148_() : null;
        seg.targetVec  = (target != null) ? target.m_20182_() : null;
        seg.setLifespan(lifespan);
        seg.setSegScale(scale);
        seg.setIsTip(true);
        world.m_7967_(seg);
        return seg;
    }


    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when this f_46443_ check is false. spawnChild and
        // resolveTarget also need a ServerLevel.
        if (this.m_9236_().f_46443_) return;

        ageTicks++;
        // The lifespan check comes first, so a segment that has reached its lifespan does no other
        // work on that call.
        if (ageTicks >= lifespan) { this.m_146870_(); return; }

        // growOrBind can set bound, and the bound block then runs in the same call.
        if (isTip && !bound) growOrBind();

        if (bound) {
            applyBindWobble();
            containEntities();
            blockPassingEntities();
        }
    }

    @Override public boolean m_6469_(DamageSource src, float amount) { return false; }
    @Override public boolean m_20147_()  { return true; }
    @Override public boolean m_5825_()   { return true; }
    @Override public boolean m_6072_()   { return false; }

    public AABB getBoundingBoxForCollision() {
        return this.m_20191_().m_82377_(COLLISION_RANGE, 0.8, COLLISION_RANGE);
    }

    @Override
    public boolean m_6087_() { return true; }


    private void growOrBind() {
        LivingEntity tgt = resolveTarget();
        int idx = getIndex();
        // When the target is lost, the segment becomes bound with targetVec cleared.
        // blockPassingEntities then returns early, but containEntities still pushes.
        if (tgt == null || !tgt.m_6084_()) { isTip = false; bound = true; targetVec = null; return; }

        Vec3 tipPos = this.m_20182_();
        double dist = tipPos.m_82554_(tgt.m_20182_());

        // The counter belongs to this segment alone. A tip that has not reached BIND_TRIGGER_TICKS
        // falls through and keeps growing.
        if (dist <= BIND_DISTANCE) {
            bindCloseTicks++;
            if (bindCloseTicks >= BIND_TRIGGER_TICKS) {
                bound = true; isTip = false; targetVec = tgt.m_20182_();
                return;
            }
        } else {
            bindCloseTicks = 0;
        }

        // Reaching either limit ends the chain here without binding. The segment just ages out.
        if (ageTicks > GROWTH_WINDOW_TICKS || idx >= MAX_CHAIN_INDEX) { isTip = false; return; }

        Vec3 toTgt = tgt.m_20182_().m_82546_(tipPos);
        float desiredYaw = getYawFromVec(toTgt);

        float curYaw  = this.m_146908_();
        float deltaY  = Mth.m_14177_(desiredYaw - curYaw);
        // With idx 0 the base is 4.4, with idx 10 it is 3.8, and from idx 57 it is held at 1.0.
        // The target's m_20205_ value is added on top, so the damping never drops below 1 plus
        // that value.
        float damping = Math.max(4.4f - idx * 0.06f, 1.0f) + tgt.m_20205_();
        deltaY /= damping;
        // If the target term is left out, a 90° yaw error at idx 0 becomes 90 / 4.4 ≈ 20.5°, which
        // is inside the ±25 bounds. A 180° error gives 40.9°, which is held to 25.
        deltaY  = Mth.m_14036_(deltaY, -25f, 25f);
        float newYaw = curYaw + deltaY;

        double dy    = tgt.m_20188_() - tipPos.f_82480_;
        // Flooring the horizontal distance at 1.0 limits how steep the aim gets when the target is
        // nearly overhead. For example, dy 3 with a horizontal gap of 0.2 is treated as atan2(3,
        // 1) ≈ 71.6°.
        double horiz = Math.max(1.0, new Vec3(tgt.m_20185_() - tipPos.f_82479_, 0,
                tgt.m_20189_() - tipPos.f_82481_).m_82553_());
        // The sign is flipped so that a higher target gives a negative pitch. spawnChild turns
        // that back into a positive vertical step through -sin(pR).
        float desiredPitch  = (float)-Math.toDegrees(Math.atan2(dy, horiz));
        float curPitch      = this.m_146909_();
        // The pitch error is bounded to ±12 before damping. The resulting pitch is then kept
        // within ±60.
        float pitchAdjust   = Mth.m_14036_(desiredPitch - curPitch, -12f, 12f) / damping;
        float newPitch      = Mth.m_14036_(curPitch + pitchAdjust, -60f, 60f);

        spawnChild(newYaw, newPitch, tgt);
    }

    private void spawnChild(float newYaw, float newPitch, LivingEntity tgt) {
        if (!(this.m_9236_() instanceof ServerLevel sw)) return;
        float scale  = getSegScale();
        float segLen = SEGMENT_LENGTH * scale;

        double yR = Math.toRadians(newYaw), pR = Math.toRadians(newPitch);
        // The three parts form an offset whose length is exactly segLen, since sin²·cos² + sin² +
        // cos²·cos² = 1.
        double dx = -Math.sin(yR) * Math.cos(pR) * segLen;
        double dy = -Math.sin(pR) * segLen;
        double dz =  Math.cos(yR) * Math.cos(pR) * segLen;

        Vec3 spawnPos = this.m_20182_().m_82520_(dx, dy, dz);
        WoodenCageSegmentEntity child =
                new WoodenCageSegmentEntity(ModEntities.WOODEN_CAGE_SEGMENT.get(), this.m_9236_());
        child.m_7678_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, newYaw, newPitch);
        child.setIndex(getIndex() + 1);
        child.ownerUUID  = this.ownerUUID;
        child.targetUUID = this.targetUUID;
        child.targetVec  = this.targetVec;
        // The child inherits the time the parent has left. A root with lifespan 100 that grows at
        // ageTicks 1 gives its child 99, and the result never goes below 20.
        child.setLifespan(Math.max(20, lifespan - ageTicks));
        child.setSegScale(scale);
        child.setIsTip(true);
        sw.m_7967_(child);
        // The parent gives up the tip role right away, so each segment spawns at most one child.
        this.isTip = false;
    }

    /**
     * The wobble is periodic over 20 ticks. At ageTicks 5, t = 0.25 and w = 6, which adds 0.12° to
     * yaw and 0.06° to pitch, with pitch held within ±70.
     */
    private void applyBindWobble() {
        if (bindCloseTicks <= 0) return;
        float t = (ageTicks % 20) / 20.0f;
        float w = (float)Math.sin(t * Math.PI * 2) * 6.0f;
        this.m_146922_(this.m_146908_() + w * 0.02f);
        this.m_146926_(Mth.m_14036_(this.m_146909_() + w * 0.01f, -70f, 70f));
    }

    @Nullable
    private LivingEntity resolveTarget() {
        // Returns null for a missing UUID, a non-server level, an entity that cannot be found, a
        // non-living entity, or one that fails m_6084_.
        if (targetUUID == null || !(this.m_9236_() instanceof ServerLevel sw)) return null;
        Entity e = sw.m_8791_(targetUUID);
        return (e instanceof LivingEntity le && le.m_6084_()) ? le : null;
    }

    private void containEntities() {
        if (!(this.m_9236_() instanceof ServerLevel sw)) return;
        Vec3 sp = this.m_20182_();
        AABB box = new AABB(sp.f_82479_ - COLLISION_RANGE, sp.f_82480_ - COLLISION_RANGE,
                sp.f_82481_ - COLLISION_RANGE, sp.f_82479_ + COLLISION_RANGE,
                sp.f_82480_ + COLLISION_RANGE, sp.f_82481_ + COLLISION_RANGE);
        // Other segments are excluded so that neighbouring segments in a chain do not push each
        // other.
        List<LivingEntity> nearby = sw.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && !(e instanceof WoodenCageSegmentEntity)
                        && !e.m_20149_().equals(ownerUUID));
        for (LivingEntity e : nearby) {
            double ex = e.m_20185_() - sp.f_82479_, ez = e.m_20189_() - sp.f_82481_;
            double len = Math.sqrt(ex * ex + ez * ez);
            // The 0.1 floor avoids dividing by zero when an entity is exactly at the centre. An
            // offset of ex 0.05 and ez 0 gives a push of 0.05 / 0.1 × 0.35 = 0.175.
            if (len < 0.1) len = 0.1;
            // The push is horizontal only: the vertical velocity is replaced by 0 rather than
            // added to.
            e.m_20334_(e.m_20184_().f_82479_ + ex / len * COLLISION_PUSH_STRENGTH,
                    0, e.m_20184_().f_82481_ + ez / len * COLLISION_PUSH_STRENGTH);
            e.f_19864_ = true;
        }
    }

    private void blockPassingEntities() {
        if (targetUUID == null || targetVec == null) return;
        if (!(this.m_9236_() instanceof ServerLevel sw)) return;
        Entity t = sw.m_8791_(targetUUID);
        if (!(t instanceof LivingEntity le) || !le.m_6084_()) return;
        double dist = this.m_20270_(t);
        // A live target within 1.5 is moved onto this segment's position and given a zero vector
        // through m_20256_.
        if (dist < 1.5) {
            Vec3 sp = this.m_20182_();
            le.m_6021_(sp.f_82479_, sp.f_82480_, sp.f_82481_);
            le.m_20256_(Vec3.f_82478_);
            t.f_19864_ = true;
            MobEffect nEffect = JujutsuKaisenModMobEffects.NEUTRALIZATIONEFFECT.get();
            // The effect is added only while m_21023_ reports false, so it is not restarted on
            // every update. Each application lasts 100 at amplifier 0.
            if (!le.m_21023_(nEffect))
                le.m_7292_(new MobEffectInstance(nEffect, 100, 0, false, true));
        }
    }

    private static float getYawFromVec(Vec3 v) {
        return (float)(Mth.m_14136_(v.f_82479_, v.f_82481_) * (180f / Math.PI) * -1.0);
    }


    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // A single controller named "state" with a transition length of 0.
        data.add(new AnimationController<>(this, "state", 0,
                this::statePredicate));
    }
    private PlayState statePredicate(AnimationState<WoodenCageSegmentEntity> event) {
        // Plays "pop_in" once and then loops "idle".
        return event.setAndContinue(
                RawAnimation.begin().thenPlay("pop_in").thenLoop("idle")
        );
    }
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() {}

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel world, AgeableMob parent) { return null; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }


    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("OwnerUUID", ownerUUID);
        // TargetUUID is written only when it is set. On load, the m_128403_ check turns a missing
        // key back into null. bindCloseTicks is not stored either.
        if (targetUUID != null) tag.m_128362_("TargetUUID", targetUUID);
        tag.m_128405_("Index",    getIndex());
        tag.m_128405_("Lifespan", lifespan);
        tag.m_128405_("AgeTicks", ageTicks);
        tag.m_128379_("IsTip",    isTip);
        tag.m_128379_("Bound",    bound);
        tag.m_128350_("SegScale", getSegScale());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerUUID   = tag.m_128461_("OwnerUUID");
        targetUUID  = tag.m_128403_("TargetUUID") ? tag.m_128342_("TargetUUID") : null;
        setIndex(tag.m_128451_("Index"));
        lifespan   = tag.m_128451_("Lifespan");
        ageTicks   = tag.m_128451_("AgeTicks");
        isTip      = tag.m_128471_("IsTip");
        bound      = tag.m_128471_("Bound");
        // Falls back to 1.0 when the SegScale key check fails.
        setSegScale(tag.m_128441_("SegScale") ? tag.m_128457_("SegScale") : 1.0f);
    }
}
