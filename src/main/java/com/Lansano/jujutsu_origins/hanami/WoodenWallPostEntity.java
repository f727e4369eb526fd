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
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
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
 * A single wall post that manages its own grow → active → retract lifecycle.
 */
public class WoodenWallPostEntity extends Animal implements GeoEntity {

    // ── Synced data ────────────────────────────────────────────────────────

    public static final EntityDataAccessor<String> ANIM_STATE =
            SynchedEntityData.m_135353_(WoodenWallPostEntity.class, EntityDataSerializers.f_135030_);

    /** Tick counter in the current animation phase (grow or retract). */
    public static final EntityDataAccessor<Integer> GROW_TICKS =
            SynchedEntityData.m_135353_(WoodenWallPostEntity.class, EntityDataSerializers.f_135028_);

    /** Remaining alive-time in ticks before the post starts retracting. */
    public static final EntityDataAccessor<Integer> LIFE_TICKS =
            SynchedEntityData.m_135353_(WoodenWallPostEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Uniform model scale (1.0 = identity).
     * Applied in {@link WoodenWallPostRenderer} before the GeckoLib pass.
     */
    public static final EntityDataAccessor<Float> POST_SCALE =
            SynchedEntityData.m_135353_(WoodenWallPostEntity.class, EntityDataSerializers.f_135029_);

    /** Remaining hit-flash ticks, mirrored from the server so the animation predicate can read it. */
    public static final EntityDataAccessor<Integer> HIT_FLASH =
            SynchedEntityData.m_135353_(WoodenWallPostEntity.class, EntityDataSerializers.f_135028_);

    // ── Constants ──────────────────────────────────────────────────────────

    /** Ticks it takes to rise from 0 → full height. */
    public static final int GROW_DURATION_TICKS    = 4;
    /** Default alive duration (ticks) before retract begins. */
    public static final int DEFAULT_LIFETIME_TICKS  = 100;
    /** Ticks to sink from full height → 0 before discard. */
    public static final int RETRACT_DURATION_TICKS  = 6;

    // ── State ──────────────────────────────────────────────────────────────

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts at a value no state uses, so the first predicate call always resets the controller.
     * It is a plain per-instance field, not synced data.
     */
    private String prevAnim = "empty";

    /**
     * Countdown (ticks) to drive the hit-flash animation on this post.
     * Set when a post of the same wall cast detects a protection hit.
     * Decremented in {@link #m_8119_()} so it runs regardless of animation controller.
     */
    private int hitFlashTicks = 0;

    /**
     * Compared by string equality with each entity's m_20149_ result; set by spawnPost or read
     * back from the saved tag.
     */
    public String  ownerUUID = "";
    /** Shared with all siblings in the same wall cast — used to propagate hit events. */
    public long    castId    = 0L;

    // ── Construction ───────────────────────────────────────────────────────

    public WoodenWallPostEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        this.f_19794_   = false;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    /**
     * Pairs with the packet from m_5654_. The message itself is not read, so the type always comes
     * from ModEntities.
     */
    public WoodenWallPostEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(ModEntities.WOODEN_WALL_POST.get(), level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_,      999.0)
                .m_22268_(Attributes.f_22279_,    0.0)
                .m_22268_(Attributes.f_22281_,     0.0)
                .m_22268_(Attributes.f_22277_,      0.0);
    }

    @Override protected void m_8099_() { }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIM_STATE, "grow");
        this.f_19804_.m_135372_(GROW_TICKS, 0);
        // A post made without spawnPost still starts in grow and retracts after the default 100
        // active ticks.
        this.f_19804_.m_135372_(LIFE_TICKS, DEFAULT_LIFETIME_TICKS);
        this.f_19804_.m_135372_(POST_SCALE, 1.0f);
        this.f_19804_.m_135372_(HIT_FLASH, 0);
    }

    // ── Public setters ─────────────────────────────────────────────────────

    public void setLifetime(int ticks) {
        // Counted down only while active. The total server lifetime is grow + this + retract; with
        // the default that is 4 + 100 + 6 = 110 ticks. A value of 0 or below still gives one
        // active tick.
        this.f_19804_.m_135381_(LIFE_TICKS, ticks);
    }

    public void setPostScale(float scale) {
        // The renderer reads this each frame; nothing in this class changes the bounding box with
        // it.
        this.f_19804_.m_135381_(POST_SCALE, scale);
    }

    public float getPostScale() {
        return this.f_19804_.m_135370_(POST_SCALE);
    }

    public String getAnimState() {
        return this.f_19804_.m_135370_(ANIM_STATE);
    }

    public void setAnimState(String state) {
        // The tick handles grow, active and retract. Any other string matches no branch, so the
        // post stops advancing and its lifecycle never discards it.
        this.f_19804_.m_135381_(ANIM_STATE, state);
    }

    /**
     * Called by {@link ProtectionHandler} when the owner is hit near an active post.
     * All posts of the same wall cast flash together.
     */
    public void triggerHitFlash() {
        // A second hit restarts the countdown at 6 rather than adding to it. The value is
        // mirrored to synced data so the client sees it too.
        this.hitFlashTicks = HIT_FLASH_DURATION_TICKS;
        this.f_19804_.m_135381_(HIT_FLASH, this.hitFlashTicks);
    }

    /** Duration (ticks) of the hit-flash animation. */
    public static final int HIT_FLASH_DURATION_TICKS = 6;

    // ── Static factory ─────────────────────────────────────────────────────

    /**
     * Spawns a post at {@code worldPos} and adds it to the world.
     */
    public static WoodenWallPostEntity spawnPost(
            ServerLevel level, Vec3 worldPos,
            float yaw, float pitch,
            float scale,
            String ownerUUID, long castId,
            int lifetimeTicks) {

        WoodenWallPostEntity post = new WoodenWallPostEntity(ModEntities.WOODEN_WALL_POST.get(), level);
        post.m_7678_(worldPos.f_82479_, worldPos.f_82480_, worldPos.f_82481_, yaw, pitch);
        post.ownerUUID = ownerUUID;
        post.castId    = castId;
        // Turns on the per-tick Y lock. spawnY is not written to the tag, so a post loaded from
        // disk has no Y lock.
        post.spawnY    = worldPos.f_82480_;
        post.setPostScale(scale);
        post.setLifetime(lifetimeTicks);
        post.setAnimState("grow");
        // Added last, so the first tick already sees the owner, cast, scale, lifetime and lock
        // height.
        level.m_7967_(post);
        return post;
    }

    // ── Tick ───────────────────────────────────────────────────────────────

    private double spawnY = Double.NaN;

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The lifecycle and pushing run only when this flag is false; the other side follows the
        // synced state.
        if (this.m_9236_().f_46443_) { return; }

        // Lock Y position — posts don't move vertically after spawn
        if (!Double.isNaN(spawnY)) {
            // Resets Y to the spawn height every tick and keeps the current X and Z.
            this.m_6034_(this.m_20185_(), spawnY, this.m_20189_());
        }

        if (hitFlashTicks > 0) hitFlashTicks--;
        this.f_19804_.m_135381_(HIT_FLASH, hitFlashTicks);

        int growTicks = this.f_19804_.m_135370_(GROW_TICKS);
        String anim   = this.getAnimState();

        if (anim.equals("grow")) {
            // Counts before comparing, so with GROW_DURATION_TICKS = 4 the post turns active on
            // the 4th tick. GROW_TICKS then stays at 4 while active.
            this.f_19804_.m_135381_(GROW_TICKS, ++growTicks);
            if (growTicks >= GROW_DURATION_TICKS) {
                this.setAnimState("active");
            }

        } else if (anim.equals("active")) {
            // The decrement and the push both come before the check, so the post still pushes on
            // its last active tick.
            int life = this.f_19804_.m_135370_(LIFE_TICKS);
            this.f_19804_.m_135381_(LIFE_TICKS, --life);
            pushNonOwners();
            if (life <= 0) {
                this.setAnimState("retract");
                // Restarts the count for retract. Left at 4 from grow, retract would end after
                // only 2 ticks instead of 6.
                this.f_19804_.m_135381_(GROW_TICKS, 0);
            }

        } else if (anim.equals("retract")) {
            this.f_19804_.m_135381_(GROW_TICKS, ++growTicks);
            if (growTicks >= RETRACT_DURATION_TICKS) {
                // Reached on the 6th retract tick.
                this.m_146870_();
            }
        }
    }

    /** Minimal push repulsion so other entities can't walk through the wall. */
    private void pushNonOwners() {
        // The scan box is the post's box grown by 0.2 on every side, so entities within 0.2 of the
        // post are caught as well.
        AABB check = this.m_20191_().m_82377_(0.2, 0.2, 0.2);
        for (Entity other : this.m_9236_().m_45933_(this, check)) {
            if (!(other instanceof LivingEntity living) || other instanceof WoodenWallPostEntity) { continue; }
            // The owner is matched by string id. Instead of a push, the owner gets the effect for
            // 20 ticks at amplifier 2 with no ambient flag or particles, renewed every tick while
            // in reach.
            if (other.m_20149_().equals(this.ownerUUID)) {
                // The owner gets an effect instead of being pushed
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 2, false, false));
                continue;
            }
            Vec3 away = other.m_20182_().m_82546_(this.m_20182_());
            // The threshold is on squared length, so centres closer than 0.01 block get a fixed
            // push towards -Z instead of a normalised near-zero vector.
            if (away.m_82556_() < 1.0E-4) { away = new Vec3(0, 0, -1); }
            away = away.m_82541_().m_82490_(0.35);
            // Only X and Z of the direction are used, scaled to 0.35, plus a fixed 0.1 upward, all
            // added to current motion. Example: an entity 2 blocks east gets (+0.35, +0.1, 0).
            other.m_20256_(other.m_20184_().m_82520_(away.f_82479_, 0.1, away.f_82481_));
            other.f_19864_ = true;
        }
    }

    // ── Animation ──────────────────────────────────────────────────────────

    private PlayState statePredicate(AnimationState<WoodenWallPostEntity> event) {
        String anim = this.getAnimState();
        // The flash shows only while active; a flash triggered during grow or retract runs out
        // unseen.
        boolean flashing = this.f_19804_.m_135370_(HIT_FLASH) > 0 && anim.equals("active");

        // Resolve the "effective" state for reset detection.
        // The flash is an overlay on top of active — switching to it must reset
        // the controller so the flash animation plays fully from frame 0.
        String effectiveAnim = flashing ? "hit_flash" : anim;

        // This also fires when the flash ends and the state drops back to active, which restarts
        // idle from frame 0.
        if (!effectiveAnim.equals(prevAnim)) {
            event.getController().forceAnimationReset();
        }
        prevAnim = effectiveAnim;

        if (flashing) {
            // Play the flash clip once, then continue looping idle
            return event.setAndContinue(
                    RawAnimation.begin()
                            .thenPlay("hit_flash")
                            .thenLoop("idle"));
        } else if (anim.equals("active")) {
            return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        } else if (anim.equals("retract")) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("retract"));
        } else {
            // Covers grow and any unrecognised state.
            return event.setAndContinue(RawAnimation.begin().thenPlay("grow"));
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // Zero transition ticks, so every reset cuts straight to the new clip.
        data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ── Entity flags ───────────────────────────────────────────────────────

    @Override public boolean m_6094_()             { return false; }
    @Override protected void m_6138_()           { }
    /**
     * Calls with another post are dropped, so adjacent posts of one wall are not handled against
     * each other. Any other entity goes to the superclass.
     */
    @Override public void   m_7334_(Entity entity)       { if (!(entity instanceof WoodenWallPostEntity)) { super.m_7334_(entity); } }
    /**
     * True only while active; grow and retract return false.
     */
    @Override public boolean m_5829_()        { return this.getAnimState().equals("active"); }
    @Override public boolean m_6087_()             { return false; }
    @Override public boolean m_20068_()            { return true; }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) { return null; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Pairs with the PlayMessages.SpawnEntity constructor above.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    // ── NBT ────────────────────────────────────────────────────────────────

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // spawnY and hitFlashTicks are not saved.
        tag.m_128359_("OwnerUUID", this.ownerUUID);
        tag.m_128356_("CastId",      this.castId);
        tag.m_128359_("AnimState", this.getAnimState());
        tag.m_128405_("GrowTicks",    this.f_19804_.m_135370_(GROW_TICKS));
        tag.m_128405_("LifeTicks",    this.f_19804_.m_135370_(LIFE_TICKS));
        tag.m_128350_("PostScale",  this.getPostScale());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.ownerUUID = tag.m_128461_("OwnerUUID");
        // A missing CastId reads as 0, the same id as posts built without spawnPost, so such posts
        // flash as one cast.
        this.castId    = tag.m_128454_("CastId");
        // Missing keys fall back to the m_8097_ defaults; a missing GrowTicks reads as 0.
        this.setAnimState(tag.m_128441_("AnimState") ? tag.m_128461_("AnimState") : "grow");
        this.f_19804_.m_135381_(GROW_TICKS,  tag.m_128451_("GrowTicks"));
        this.f_19804_.m_135381_(LIFE_TICKS,  tag.m_128441_("LifeTicks") ? tag.m_128451_("LifeTicks") : DEFAULT_LIFETIME_TICKS);
        this.setPostScale(tag.m_128441_("PostScale") ? tag.m_128457_("PostScale") : 1.0f);
    }
    // ── Protection handler ─────────────────────────────────────────────────

    /**
     * Cancels damage to an owner standing within range of one of their active posts.
     * Also propagates the hit-flash to all sibling posts in the same cast.
     */
    @Mod.EventBusSubscriber(modid = "jujutsu_origins")
    public static class ProtectionHandler {

        @SubscribeEvent
        public static void onLivingHurt(LivingHurtEvent event) {
            if (event.getEntity().m_9236_().f_46443_) { return; }

            // Only posts within 6 blocks of the hurt entity's box are considered, and the first
            // active one it owns decides.
            for (WoodenWallPostEntity post : event.getEntity().m_9236_().m_45976_(
                    WoodenWallPostEntity.class,
                    event.getEntity().m_20191_().m_82400_(6.0))) {

                if (!post.getAnimState().equals("active")) { continue; }
                if (!post.ownerUUID.equals(event.getEntity().m_20149_())) { continue; }

                // Cancels the whole hit whatever its amount or source.
                event.setCanceled(true);

                // Flash every post in this wall cast
                for (WoodenWallPostEntity sibling : event.getEntity().m_9236_()
                        .m_45976_(WoodenWallPostEntity.class,
                                event.getEntity().m_20191_().m_82400_(12.0))) {
                    // Siblings are gathered within 12 blocks of the hurt entity, so posts of the
                    // same cast farther away do not flash. Their state is not checked here; only
                    // active posts show the flash.
                    if (sibling.castId == post.castId) {
                        sibling.triggerHitFlash();
                    }
                }
                // Stops after the first matching post, so only that post's cast flashes even when
                // the owner stands near several casts.
                return;
            }
        }
    }
}
