/*
 * Runs a summoned wall that grows, stays active for a set lifetime, then retracts and removes
 * itself. The server makes every state change and mirrors it to clients through synced data. A
 * static factory places the wall and records its owner, cast id, scale, lifetime and held height.
 * After that, the server tick pins the wall at that height, counts GROW_TICKS up during grow and
 * retract, and counts LIFE_TICKS down while active. While active, the wall pushes living
 * non-owners outward and gives its owner an effect. The nested handler cancels damage to the owner
 * of a nearby active wall and starts a short flash animation.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.Lansano.jujutsu_origins.init.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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

public class WoodenBranchWallEntity extends Animal implements GeoEntity {

    /**
     * Phase string: "grow", "active" or "retract". The tick does nothing for any other value, and
     * the controller plays grow for it.
     */
    public static final EntityDataAccessor<String>  ANIM_STATE   = SynchedEntityData.m_135353_(WoodenBranchWallEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Ticks spent in the current grow or retract phase; it is set back to zero on entering
     * retract.
     */
    public static final EntityDataAccessor<Integer> GROW_TICKS   = SynchedEntityData.m_135353_(WoodenBranchWallEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Remaining active ticks, decremented only while the phase is active.
     */
    public static final EntityDataAccessor<Integer> LIFE_TICKS   = SynchedEntityData.m_135353_(WoodenBranchWallEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Uniform model scale that also sizes the push box, where it is clamped to at least 1.
     */
    public static final EntityDataAccessor<Float>   WALL_SCALE   = SynchedEntityData.m_135353_(WoodenBranchWallEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Client-visible copy of hitFlashTicks, read by statePredicate.
     */
    public static final EntityDataAccessor<Integer> HIT_FLASH    = SynchedEntityData.m_135353_(WoodenBranchWallEntity.class, EntityDataSerializers.f_135028_);

    public static final int GROW_DURATION_TICKS   = 20;
    public static final int RETRACT_DURATION_TICKS = 14;
    /**
     * With the default lifetime, a wall lasts 20 grow + 100 active + 14 retract = 134 ticks before
     * it is removed.
     */
    public static final int DEFAULT_LIFETIME_TICKS = 100;
    public static final int HIT_FLASH_DURATION_TICKS = 6;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private String prevAnim = "empty";
    /**
     * Counted down only in the server branch of the tick; its value is mirrored into HIT_FLASH.
     */
    private int hitFlashTicks = 0;

    /**
     * Compared as a string with entity UUID strings in pushNonOwners and in the damage handler.
     */
    public String ownerUUID = "";
    /**
     * Set by the factories and saved and restored with the entity.
     */
    public long castId = 0L;

    // Y position the wall is held at on every server tick.
    private double spawnY = Double.NaN;

    public WoodenBranchWallEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    public WoodenBranchWallEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(ModEntities.WOODEN_BRANCH_WALL.get(), level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 0.0);
    }

    @Override
    protected void m_8099_() {}

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults for a new wall: grow phase at tick 0, 100 active ticks, scale 1 and no flash.
        // The factories overwrite scale, lifetime and phase.
        this.f_19804_.m_135372_(ANIM_STATE,  "grow");
        this.f_19804_.m_135372_(GROW_TICKS,  0);
        this.f_19804_.m_135372_(LIFE_TICKS,  DEFAULT_LIFETIME_TICKS);
        this.f_19804_.m_135372_(WALL_SCALE,  1.0f);
        this.f_19804_.m_135372_(HIT_FLASH,   0);
    }

    public void setLifetime(int ticks) { this.f_19804_.m_135381_(LIFE_TICKS, ticks); }
    public void setWallScale(float scale) { this.f_19804_.m_135381_(WALL_SCALE, scale); }
    public float getWallScale() { return this.f_19804_.m_135370_(WALL_SCALE); }
    public String getAnimState() { return this.f_19804_.m_135370_(ANIM_STATE); }
    public void setAnimState(String state) { this.f_19804_.m_135381_(ANIM_STATE, state); }
    /**
     * Sets both the server counter and its synced copy to 6, so clients see the flash at once
     * while the tick counts both down.
     */
    public void triggerHitFlash() { this.hitFlashTicks = HIT_FLASH_DURATION_TICKS; this.f_19804_.m_135381_(HIT_FLASH, HIT_FLASH_DURATION_TICKS); }

    public static WoodenBranchWallEntity spawn(ServerLevel level, LivingEntity caster,
                                               float scale, int lifetimeTicks, long castId) {
        WoodenBranchWallEntity wall = new WoodenBranchWallEntity(ModEntities.WOODEN_BRANCH_WALL.get(), level);

        // At yaw 0 the forward vector is (0, +1), that is +Z, so the offset below becomes (+0.6,
        // 0, -0.8): 0.8 behind and 0.6 to one side.
        double yawRad = Math.toRadians(caster.m_146908_());
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);

        Vec3 pos = caster.m_20182_().m_82520_(-fwdX * 0.8 + fwdZ * 0.6, 0.0, -fwdZ * 0.8 - fwdX * 0.6);

        // Snap to ground.
        double groundY = pos.f_82480_;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos((int) Math.floor(pos.f_82479_),
                (int) Math.floor(pos.f_82480_), (int) Math.floor(pos.f_82481_));
        // Scans down at most ten blocks for a position whose state fails m_60795_ while the one
        // above passes it. If none matches, groundY keeps the offset position's Y.
        for (int i = 0; i < 10; i++) {
            if (!level.m_8055_(cursor).m_60795_() && level.m_8055_(cursor.m_7494_()).m_60795_()) {
                // Ground is the top face of the matched block, one above its Y.
                groundY = cursor.m_123342_() + 1.0;
                break;
            }
            cursor.m_122173_(Direction.DOWN);
        }

        wall.m_7678_(pos.f_82479_, groundY, pos.f_82481_, caster.m_146908_(), 0.0f);
        wall.ownerUUID = caster.m_20149_();
        wall.castId    = castId;
        // Recording spawnY is what makes the tick hold the wall at this height.
        wall.spawnY    = groundY;
        wall.setWallScale(scale);
        wall.setLifetime(lifetimeTicks);
        wall.setAnimState("grow");
        level.m_7967_(wall);
        return wall;
    }

    // Spawns a wall in front of the caster at a caller-chosen ground height, yaw and scale.
    public static WoodenBranchWallEntity spawnWall(ServerLevel level, LivingEntity caster,
                                                   double groundY, float yaw, float scale,
                                                   int lifetimeTicks, long castId,
                                                   double forwardOffset) {
        WoodenBranchWallEntity wall = new WoodenBranchWallEntity(ModEntities.WOODEN_BRANCH_WALL.get(), level);
        double yawRad = Math.toRadians(yaw);
        double fwdX   = -Math.sin(yawRad);
        double fwdZ   =  Math.cos(yawRad);
        // Distance grows with scale: scale 2 with forwardOffset 0 gives 2 + 1 = 3 blocks ahead
        // along the given yaw.
        double dist = 2.0 + (double) scale * 0.5 + forwardOffset;
        Vec3 pos = caster.m_20182_().m_82520_(fwdX * dist, 0.0, fwdZ * dist);
        // Height comes from the caller and no ground search is done, unlike spawn.
        wall.m_7678_(pos.f_82479_, groundY, pos.f_82481_, yaw, 0.0f);
        wall.ownerUUID = caster.m_20149_();
        wall.castId    = castId;
        wall.spawnY    = groundY;
        wall.setWallScale(scale);
        wall.setLifetime(lifetimeTicks);
        wall.setAnimState("grow");
        level.m_7967_(wall);
        return wall;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs only on the server, and clients see the results only through the
        // synced values.
        if (m_9236_().f_46443_) return;

        // spawnY is NaN unless a factory set it, and it is not saved, so a wall built another way
        // or reloaded from saved data is not held.
        if (!Double.isNaN(spawnY)) {
            this.m_6034_(this.m_20185_(), spawnY, this.m_20189_());
        }

        // The pre-decrement writes the reduced value, so a flash of 6 syncs 5, 4, 3, 2, 1, 0 over
        // six ticks.
        if (hitFlashTicks > 0) this.f_19804_.m_135381_(HIT_FLASH, --hitFlashTicks);

        int grow = this.f_19804_.m_135370_(GROW_TICKS);
        String state = getAnimState();

        if (state.equals("grow")) {
            this.f_19804_.m_135381_(GROW_TICKS, ++grow);
            // GROW_TICKS reaches 20 on the twentieth grow tick, which switches the phase to
            // active.
            if (grow >= GROW_DURATION_TICKS) setAnimState("active");

        } else if (state.equals("active")) {
            int life = this.f_19804_.m_135370_(LIFE_TICKS);
            // Decrementing before the check gives a lifetime of 100 exactly 100 active ticks, and
            // a lifetime of 0 or less still gets one.
            this.f_19804_.m_135381_(LIFE_TICKS, --life);
            pushNonOwners();
            if (life <= 0) {
                setAnimState("retract");
                this.f_19804_.m_135381_(GROW_TICKS, 0);
            }

        } else if (state.equals("retract")) {
            this.f_19804_.m_135381_(GROW_TICKS, ++grow);
            // Removed on the fourteenth retract tick.
            if (grow >= RETRACT_DURATION_TICKS) this.m_146870_();
        }
    }

    // Pushes living non-owners out of the wall's area; the owner gets resistance instead.
    private void pushNonOwners() {
        // At scale 1, or when a smaller scale is clamped up to 1, the box is 4.4 wide in X and Z
        // and 3.1 tall, from 0.5 below the wall's position to 2.6 above it.
        float s = Math.max(1.0f, getWallScale());
        double half = 2.2 * s;
        AABB box = new AABB(
                this.m_20185_() - half, this.m_20186_() - 0.5, this.m_20189_() - half,
                this.m_20185_() + half, this.m_20186_() + 2.6 * s, this.m_20189_() + half);
        for (Entity nearby : m_9236_().m_45933_(this, box)) {
            if (!(nearby instanceof LivingEntity living) || nearby instanceof WoodenBranchWallEntity) continue;
            // Instead of being pushed, the owner gets a 20-tick effect at amplifier 2 with ambient
            // and visible off, renewed on every active tick.
            if (nearby.m_20149_().equals(ownerUUID)) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 20, 2, false, false));
                continue;
            }
            Vec3 away = nearby.m_20182_().m_82546_(this.m_20182_());
            // An entity at the exact center would give a zero vector that cannot be normalized, so
            // it is sent toward -Z.
            if (away.m_82556_() < 1.0e-4) away = new Vec3(0.0, 0.0, -1.0);
            // The direction is normalized in 3D before Y is dropped, so an entity above the center
            // gets less than 0.35 sideways, plus a fixed 0.1 lift.
            away = away.m_82541_().m_82490_(0.35);
            nearby.m_20256_(nearby.m_20184_().m_82520_(away.f_82479_, 0.1, away.f_82481_));
            nearby.f_19864_ = true;
        }
    }

    private PlayState statePredicate(AnimationState<WoodenBranchWallEntity> event) {
        String anim = getAnimState();
        // The synced flash counter is only set when this wall cancels damage to its owner.
        boolean flashing = this.f_19804_.m_135370_(HIT_FLASH) > 0 && anim.equals("active");
        // Treating a flash as its own state makes entering or leaving it count as a change, which
        // resets the controller.
        String effective = flashing ? "hit_flash" : anim;
        if (!effective.equals(prevAnim)) event.getController().forceAnimationReset();
        prevAnim = effective;
        if (flashing) {
            // Play hit_flash once, then drop into idle.
            return event.setAndContinue(RawAnimation.begin().thenPlay("hit_flash").thenLoop("idle"));
        }
        if (anim.equals("active"))    return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        if (anim.equals("retract"))   return event.setAndContinue(RawAnimation.begin().thenPlay("retract"));
        // Any phase other than active or retract, including unknown strings, plays grow.
        return event.setAndContinue(RawAnimation.begin().thenPlay("grow"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() {}

    // Walls don't push each other.
    @Override
    public void m_7334_(Entity entity) {
        if (entity instanceof WoodenBranchWallEntity) return;
        super.m_7334_(entity);
    }

    /**
     * Returns true only during the active phase.
     */
    @Override public boolean m_5829_() { return getAnimState().equals("active"); }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_20068_() { return true; }
    @Nullable @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) { return null; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("OwnerUUID",   ownerUUID);
        tag.m_128356_("CastId",      castId);
        tag.m_128359_("AnimState",   getAnimState());
        // Phase progress and remaining life are saved, so a reloaded wall resumes where it was,
        // while the flash counter and spawnY are not saved.
        tag.m_128405_("GrowTicks",   this.f_19804_.m_135370_(GROW_TICKS));
        tag.m_128405_("LifeTicks",   this.f_19804_.m_135370_(LIFE_TICKS));
        tag.m_128350_("WallScale",   getWallScale());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerUUID = tag.m_128461_("OwnerUUID");
        castId    = tag.m_128454_("CastId");
        // Missing keys fall back to the constructor defaults: grow, a lifetime of 100 and scale 1.
        // A missing GrowTicks reads as 0.
        setAnimState(tag.m_128441_("AnimState") ? tag.m_128461_("AnimState") : "grow");
        this.f_19804_.m_135381_(GROW_TICKS,  tag.m_128451_("GrowTicks"));
        this.f_19804_.m_135381_(LIFE_TICKS,  tag.m_128441_("LifeTicks") ? tag.m_128451_("LifeTicks") : DEFAULT_LIFETIME_TICKS);
        setWallScale(tag.m_128441_("WallScale") ? tag.m_128457_("WallScale") : 1.0f);
    }

    // Cancels damage to the owner of an active wall within range and makes that wall flash.
    @Mod.EventBusSubscriber(modid = "jujutsu_origins")
    public static class ProtectionHandler {
        @SubscribeEvent
        public static void onLivingHurt(LivingHurtEvent event) {
            // Runs only on the server side, searching for walls in a box made from the hurt
            // entity's bounds with 6.0.
            if (event.getEntity().m_9236_().f_46443_) return;
            for (WoodenBranchWallEntity wall : event.getEntity().m_9236_().m_45976_(
                    WoodenBranchWallEntity.class,
                    event.getEntity().m_20191_().m_82400_(6.0))) {
                // Only the first active wall owned by the hurt entity cancels the hit and flashes,
                // and the loop stops there.
                if (!wall.getAnimState().equals("active")) continue;
                if (!wall.ownerUUID.equals(event.getEntity().m_20149_())) continue;
                event.setCanceled(true);
                wall.triggerHitFlash();
                return;
            }
        }
    }
}
