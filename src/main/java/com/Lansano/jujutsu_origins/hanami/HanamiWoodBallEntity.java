/*
 * Keeps a motionless animated entity whose only state is a synced animation string and an owner id
 * string. The server sets the string, "submerged" by default, in synced entity data so that the
 * client-side animation controller can read it. Each time the controller runs, it compares the
 * string with the last value it saw and restarts the animation when the string has changed. It
 * then either plays "emerge" once or loops "submerged". Both strings are written to saved tag data
 * and read back from it.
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
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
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

public class HanamiWoodBallEntity extends Animal implements GeoEntity {

    /**
     * Synced value read by statePredicate; only "emerge" is handled specially, and any other
     * string loops "submerged".
     */
    public static final EntityDataAccessor<String> ANIM_STATE = SynchedEntityData.m_135353_(HanamiWoodBallEntity.class, EntityDataSerializers.f_135030_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts as a value that neither animation uses, so the first controller pass after creation
     * sees a change and resets.
     */
    private String prevAnim = "empty";
    /**
     * Empty until a caller assigns it; it is saved and restored with the entity.
     */
    public String ownerUUID = "";

    public HanamiWoodBallEntity(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.m_20242_(true);
        this.m_20225_(true);
        this.m_20331_(true);
    }

    public HanamiWoodBallEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(ModEntities.HANAMI_WOOD_BALL.get(), level);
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
        // Defines the synced value with its default, and getAnimState and setAnimState depend on
        // it being defined here.
        this.f_19804_.m_135372_(ANIM_STATE, "submerged");
    }

    public String getAnimState() { return this.f_19804_.m_135370_(ANIM_STATE); }
    public void setAnimState(String state) { this.f_19804_.m_135381_(ANIM_STATE, state); }

    /**
     * Moves the ball to the given point and writes the same yaw to the entity rotation and to two
     * more rotation fields, so all three agree right away.
     */
    public void syncToSurfacePoint(double x, double y, double z, float yaw) {
        this.m_6034_(x, y, z);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    private PlayState statePredicate(AnimationState<HanamiWoodBallEntity> event) {
        String anim = getAnimState();
        // Resetting on a change makes the new animation start from its beginning instead of
        // continuing from where the old one was.
        if (!anim.equals(prevAnim)) event.getController().forceAnimationReset();
        prevAnim = anim;
        // "emerge" plays once; every other string, including unknown ones, loops "submerged".
        if (anim.equals("emerge")) {
            return event.setAndContinue(RawAnimation.begin().thenPlay("emerge"));
        }
        return event.setAndContinue(RawAnimation.begin().thenLoop("submerged"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        // A single controller named "state" with zero transition ticks, driven by statePredicate.
        data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override public boolean m_6094_() { return false; }
    @Override protected void m_6138_() {}
    @Nullable @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) { return null; }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Spawns go through Forge's entity spawning packet instead of the default one.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("OwnerUUID", ownerUUID);
        tag.m_128359_("AnimState", getAnimState());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerUUID = tag.m_128461_("OwnerUUID");
        // A tag without AnimState falls back to "submerged", and a missing OwnerUUID reads back as
        // an empty string.
        setAnimState(tag.m_128441_("AnimState") ? tag.m_128461_("AnimState") : "submerged");
    }
}
