/*
 * Grows a straight wall as a chain of segments. spawnRoot places index 0 as the tip, and on each
 * update past the f_46443_ check a tip counts up to SPAWN_INTERVAL_TICKS. spawnChild then places a
 * new tip one SEGMENT_LENGTH along growDirYaw and clears the parent's flag, so only the newest
 * segment extends the line. Each segment ages on its own and removes itself at lifespan, and
 * children inherit the parent's remaining time so the line ends roughly together. Live segments
 * push nearby living non-owners away and give the owner an effect.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.Lansano.jujutsu_origins.init.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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

/**
 * A single segment of a growing wooden wall.
 *
 * The tip segment spawns the next segment one block further along the grow
 * direction, forming a wall line of up to {@link #MAX_SEGMENTS} segments.
 *
 * Push repulsion keeps other entities from walking through the wall.
 */
public class WoodenWallSegmentEntity extends Animal implements GeoEntity {

    // ── Synced data ────────────────────────────────────────────────────────

    /** Position along the wall line (0 = root, increases outward). */
    public static final EntityDataAccessor<Integer> INDEX =
            SynchedEntityData.m_135353_(WoodenWallSegmentEntity.class, EntityDataSerializers.f_135028_);

    /** Visual state used to reset the GeckoLib animation when it changes. */
    public static final EntityDataAccessor<String> VISUAL_STATE =
            SynchedEntityData.m_135353_(WoodenWallSegmentEntity.class, EntityDataSerializers.f_135030_);

    // ── Constants ──────────────────────────────────────────────────────────

    /** Block spacing along the wall line (1 block per segment). */
    public static final float SEGMENT_LENGTH      = 1.0F;
    /** Maximum segments in one wall. */
    public static final int   MAX_SEGMENTS         = 8;
    /** Ticks between each child segment spawn. */
    public static final int   SPAWN_INTERVAL_TICKS = 3;

    // ── State ──────────────────────────────────────────────────────────────

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts as a value unlike the initial pop_in, so the first predicate call sees a change and
     * resets the controller.
     */
    private String prevVisual = "empty";

    /**
     * Compared as a string with each nearby entity's m_20149_ value to choose between pushing and
     * the owner effect; each child copies it from its parent.
     */
    public  String ownerUUID     = "";
    /** Horizontal yaw direction the wall grows in. */
    private float  growDirYaw    = 0f;
    /** Lifespan in ticks before this segment is removed. */
    private int    lifespan      = 120;
    /**
     * Counts updates past the early return; it is restored from NBT on load, and the segment is
     * removed once it reaches lifespan.
     */
    private int    ageTicks      = 0;
    /**
     * Updates since this tip last spawned; reset to 0 after each spawn and not saved, so a
     * reloaded tip restarts its interval.
     */
    private int    spawnTimer    = 0;
    /**
     * Set on the root and on each new child, and cleared on the parent in spawnChild, so only the
     * newest segment of a line is a tip.
     */
    private boolean isTip        = false;
    private double spawnY = Double.NaN;

    // ── Construction ───────────────────────────────────────────────────────

    public WoodenWallSegmentEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        this.f_19794_  = false;   // push handled manually
        this.m_20242_(true);
        this.m_20331_(true);
    }

    public WoodenWallSegmentEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(ModEntities.WOODEN_WALL_SEGMENT.get(), level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_,    999.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_,  0.0)
                .m_22268_(Attributes.f_22277_,   0.0);
    }

    @Override protected void m_8099_() { }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(INDEX,        0);
        this.f_19804_.m_135372_(VISUAL_STATE, "pop_in");
    }

    // ── Accessors ──────────────────────────────────────────────────────────

    public int    getIndex()       { return this.f_19804_.m_135370_(INDEX); }
    public void   setIndex(int i)  { this.f_19804_.m_135381_(INDEX, i); }
    public String getVisualState() { return this.f_19804_.m_135370_(VISUAL_STATE); }
    public void   setVisualState(String s) { this.f_19804_.m_135381_(VISUAL_STATE, s); }

    /**
     * Only stores the value; it is checked on the next update, so a value at or below ageTicks
     * removes the segment then.
     */
    public void setLifespan(int ticks)      { this.lifespan = ticks; }
    public void setIsTip(boolean tip)       { this.isTip = tip; }
    public void setGrowDirYaw(float yaw)    { this.growDirYaw = yaw; }

    // ── Static factory ─────────────────────────────────────────────────────

    /**
     * Spawns the root segment (index 0) of a wall.
     * The root begins spawning child segments every spawn interval.
     */
    public static WoodenWallSegmentEntity spawnRoot(
            ServerLevel level, Vec3 pos, float yaw,
            float growDirYaw, String ownerUUID, int lifespanTicks) {

        // yaw only sets the entity's rotation, while growDirYaw decides where children go, so the
        // two may differ; pitch is fixed at 0.
        WoodenWallSegmentEntity root =
                new WoodenWallSegmentEntity(ModEntities.WOODEN_WALL_SEGMENT.get(), level);
        root.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0f);
        root.setIndex(0);
        root.ownerUUID   = ownerUUID;
        root.setLifespan(lifespanTicks);
        root.setIsTip(true);
        root.setGrowDirYaw(growDirYaw);
        root.spawnY      = pos.f_82480_;
        root.setVisualState("pop_in");
        level.m_7967_(root);
        return root;
    }

    // ── Tick ───────────────────────────────────────────────────────────────

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only when the level's f_46443_ flag is false, so aging, child
        // spawning and pushing happen on one side only.
        if (this.m_9236_().f_46443_) { return; }

        // Lock vertical position
        if (!Double.isNaN(spawnY)) {
            this.m_6034_(this.m_20185_(), spawnY, this.m_20189_());
        }

        ageTicks++;
        // With lifespan 120 the segment goes on its 120th update, and a lifespan of 0 or less
        // removes it on the first. The return skips spawning and pushing for that update.
        if (ageTicks >= lifespan) {
            this.m_146870_();
            return;
        }

        // Only the tip segment spawns new children
        if (isTip && getIndex() < MAX_SEGMENTS - 1) {
            // Tips with index 0 to 6 spawn, so the last child gets index 7. A full line has 8
            // segments, about 3 ticks apart.
            spawnTimer++;
            // A new tip reaches 3 on its third update and spawns; in a ServerLevel spawnChild then
            // clears isTip, so this segment stops spawning.
            if (spawnTimer >= SPAWN_INTERVAL_TICKS) {
                spawnChild();
                spawnTimer = 0;
            }
        }

        pushNonOwners();
    }

    private void spawnChild() {
        // Outside a ServerLevel nothing is spawned and isTip stays set, so the tip tries again
        // after the next interval.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Grow outward in the growDirYaw direction
        double yawRad = Math.toRadians(growDirYaw);
        // Yaw 0 gives offset (0, 0, +1) and yaw 90 gives (-1, 0, 0), each SEGMENT_LENGTH long; y
        // is unchanged, so children share the parent's height.
        double dX = -Math.sin(yawRad) * SEGMENT_LENGTH;
        double dZ =  Math.cos(yawRad) * SEGMENT_LENGTH;
        Vec3 childPos = this.m_20182_().m_82520_(dX, 0, dZ);

        WoodenWallSegmentEntity child =
                new WoodenWallSegmentEntity(ModEntities.WOODEN_WALL_SEGMENT.get(), this.m_9236_());
        child.m_7678_(childPos.f_82479_, childPos.f_82480_, childPos.f_82481_, 0f, 0f);
        child.setIndex(getIndex() + 1);
        child.ownerUUID  = ownerUUID;
        // The child gets the parent's remaining time with a floor of 20: a root with lifespan 120
        // spawning at ageTicks 3 gives 117, so both end about together, while a parent with 5 left
        // gives its child 20.
        child.setLifespan(Math.max(20, lifespan - ageTicks));
        child.setIsTip(true);
        child.setGrowDirYaw(growDirYaw);
        child.spawnY     = childPos.f_82480_;
        child.setVisualState("pop_in");
        serverLevel.m_7967_(child);

        // This node is no longer the tip
        this.isTip = false;
    }

    private void pushNonOwners() {
        AABB check = this.m_20191_().m_82377_(0.2, 0.2, 0.2);
        for (Entity other : this.m_9236_().m_45933_(this, check)) {
            // Skips non-living entities and other segments, so a wall's segments never push each
            // other.
            if (!(other instanceof LivingEntity living) || other instanceof WoodenWallSegmentEntity) { continue; }
            if (other.m_20149_().equals(this.ownerUUID)) {
                // The owner is not pushed; it gets effect f_19606_ for 20 ticks at amplifier 2
                // with both flags false, renewed on every update while in range.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 2, false, false));
                continue;
            }
            Vec3 away = other.m_20182_().m_82546_(this.m_20182_());
            // Offsets under 0.01 blocks use (0, 0, -1), so a zero vector is never normalized.
            if (away.m_82556_() < 1.0E-4) { away = new Vec3(0, 0, -1); }
            // Example: an offset of (3, 0, 4) normalizes to (0.6, 0, 0.8) and scales to (0.21, 0,
            // 0.28); velocity then gains 0.21 in x, 0.1 upward and 0.28 in z, since the push's own
            // y is replaced by 0.1.
            away = away.m_82541_().m_82490_(0.35);
            other.m_20256_(other.m_20184_().m_82520_(away.f_82479_, 0.1, away.f_82481_));
            other.f_19864_ = true;
        }
    }

    // ── Animation ──────────────────────────────────────────────────────────

    private PlayState statePredicate(AnimationState<WoodenWallSegmentEntity> event) {
        String visual = this.getVisualState();
        if (!visual.equals(prevVisual)) {
            event.getController().forceAnimationReset();
        }
        prevVisual = visual;
        // Every state yields the same sequence, pop_in once and then idle looped; the state only
        // acts as a trigger, as any change restarts the sequence from pop_in.
        return event.setAndContinue(
                RawAnimation.begin()
                        .thenPlay("pop_in")
                        .thenLoop("idle"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ── Entity flags ───────────────────────────────────────────────────────

    @Override public boolean m_6094_()             { return false; }
    @Override protected void m_6138_()           { }
    /**
     * True only while the visual state is idle or pop_in; any other string gives false.
     */
    @Override public boolean m_5829_()        { return "idle".equals(getVisualState()) || "pop_in".equals(getVisualState()); }
    @Override public boolean m_6087_()             { return false; }
    @Override public boolean m_20068_()            { return true; }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) { return null; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // spawnTimer, spawnY and the visual state are not written, so those start from their
        // defaults after loading.
        tag.m_128359_("OwnerUUID", this.ownerUUID);
        tag.m_128405_("Index",        this.getIndex());
        tag.m_128405_("Lifespan",     this.lifespan);
        tag.m_128405_("AgeTicks",     this.ageTicks);
        tag.m_128379_("IsTip",    this.isTip);
        tag.m_128350_("GrowDirYaw", this.growDirYaw);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.ownerUUID  = tag.m_128461_("OwnerUUID");
        this.setIndex(tag.m_128451_("Index"));
        // Missing keys read as 0, false or empty, so a tag without Lifespan removes the segment on
        // its first update.
        this.lifespan   = tag.m_128451_("Lifespan");
        this.ageTicks   = tag.m_128451_("AgeTicks");
        this.isTip      = tag.m_128471_("IsTip");
        this.growDirYaw = tag.m_128457_("GrowDirYaw");
    }
}
