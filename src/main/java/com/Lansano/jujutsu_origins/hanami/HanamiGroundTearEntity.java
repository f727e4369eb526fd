/*
 * A stationary, short-lived animated effect whose visual phase lives in two synced fields: a clip
 * name string and a violent flag. Server code writes them through the setters, and on each client
 * the GeckoLib controller reads the clip name every animation frame and picks one of three clips,
 * restarting when the name changes. A server-side counter removes the entity once its lifetime,
 * chosen by the flag, runs out. Both fields are saved to and loaded from NBT, so a reloaded entity
 * keeps its phase.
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

/**
 * Ground tear effect entity.
 * Plays "tear_open", "tear_hold" or "tear_close" from the synced animation state
 * and discards itself on the server after 34 ticks, or 26 ticks when violent.
 *
 * The entity has no gravity, no physics and cannot be pushed.
 */
public class HanamiGroundTearEntity extends Animal implements GeoEntity {

    /**
     * The string accessor carries the clip name that statePredicate switches on; both accessors
     * get their starting values, tear_open and false, in m_8097_.
     */
    public static final EntityDataAccessor<String>  ANIM_STATE = SynchedEntityData.m_135353_(HanamiGroundTearEntity.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<Boolean> VIOLENT    = SynchedEntityData.m_135353_(HanamiGroundTearEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Last clip name seen by statePredicate on this client; it starts unequal to tear_open, so the
     * first frame always forces a reset.
     */
    private String prevAnim = "empty";
    /**
     * Server-side age in ticks; it is not written to NBT, so a reloaded tear starts its lifetime
     * from zero.
     */
    private int lifeTicks = 0;

        /**
         * Every instance, whether server-built or client-spawned, passes through here, so the
         * flags set below hold on both sides.
         */
        public HanamiGroundTearEntity(EntityType<? extends Animal> type, Level level) {
                super(type, level);
                this.m_20242_(true);
                this.m_20225_(true);
                this.m_20331_(true);
                this.f_19794_ = true;
        }

        /** Client spawn constructor – delegates to the type constructor. */
        public HanamiGroundTearEntity(PlayMessages.SpawnEntity packet, Level level) {
                this(ModEntities.HANAMI_GROUND_TEAR.get(), level);
        }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22277_, 0.0D);
    }

    @Override
    protected void m_8099_() {}

    @Override
    protected void m_8097_() {
        // Base fields are defined first and then the two added here, so both accessors exist
        // before any getter reads them.
        super.m_8097_();
        this.f_19804_.m_135372_(ANIM_STATE, "tear_open");
        this.f_19804_.m_135372_(VIOLENT, false);
    }

    public String getAnimState() { return this.f_19804_.m_135370_(ANIM_STATE); }
    public void setAnimState(String s) { this.f_19804_.m_135381_(ANIM_STATE, s); }
    public void setViolent(boolean v) { this.f_19804_.m_135381_(VIOLENT, v); }
    public boolean isViolent() { return this.f_19804_.m_135370_(VIOLENT); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Only the server ages and removes the entity; a client copy never counts down on its own.
        if (this.m_9236_().f_46443_) return;

        lifeTicks++;
        // Open: 34 ticks. Violent: 26 ticks.
        int maxLife = isViolent() ? 26 : 34;
        if (lifeTicks >= maxLife) {
            this.m_146870_();
        }
    }

    private PlayState statePredicate(AnimationState<HanamiGroundTearEntity> event) {
        String anim = getAnimState();
        // A changed name restarts the controller, so the new clip starts over instead of
        // continuing the old one's playback.
        if (!anim.equals(prevAnim)) {
            event.getController().forceAnimationReset();
        }
        prevAnim = anim;

        // Only tear_hold loops; the other two play once, and any unknown name falls back to
        // tear_open.
        return switch (anim) {
            case "tear_hold"  -> event.setAndContinue(RawAnimation.begin().thenLoop("tear_hold"));
            case "tear_close" -> event.setAndContinue(RawAnimation.begin().thenPlay("tear_close"));
            default           -> event.setAndContinue(RawAnimation.begin().thenPlay("tear_open"));
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController<>(this, "state", 0, this::statePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }
    @Override
    public boolean m_6094_() { return false; }
    @Override
    protected void m_6138_() {}

        @Nullable
        @Override
        public AgeableMob m_142606_(ServerLevel level, AgeableMob ageable) {
                return null;
        }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Both synced fields are saved after the base data; lifeTicks and prevAnim are not stored.
        super.m_7380_(tag);
        tag.m_128359_("AnimState", getAnimState());
        tag.m_128379_("Violent", isViolent());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing AnimState key falls back to tear_open, and a missing Violent key reads as
        // false.
        setAnimState(tag.m_128441_("AnimState") ? tag.m_128461_("AnimState") : "tear_open");
        setViolent(tag.m_128471_("Violent"));
    }
}
