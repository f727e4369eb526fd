/*
 * Keeps a visual ice shell on a frozen living target and sends the shell's height, width, fade and
 * broken flag to clients through four synced data values. attach spawns a live shell and stores
 * its id string under the target's "uraume_overlay" tag. attachBroken spawns a shell that is
 * already shattering and lives for a set number of ticks. On each server tick the shell either
 * runs its shatter countdown, or checks the target's "uraume_frost", its stun effect and
 * "uraume_freeze_expiry" to decide whether to keep following the target or discard itself. On
 * removal the target's tag is cleared through UraumeFrostUtil, and the save/load pair stores the
 * target, box sizes, fade and countdown.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Entidad sin gravedad ni colisión que sigue a su víctima congelada y
 * sincroniza con el cliente la altura, el ancho y el fade del hielo.
 */
public class FrostOverlayEntity extends Entity {

    /**
     * The four accessors get their defaults in m_8097_ and are read back by the getters below,
     * each of which has a fallback value if the read throws.
     */
    public static final EntityDataAccessor<Float> HEIGHT = SynchedEntityData.m_135353_(FrostOverlayEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(FrostOverlayEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> FADE = SynchedEntityData.m_135353_(FrostOverlayEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Boolean> BROKEN = SynchedEntityData.m_135353_(FrostOverlayEntity.class, EntityDataSerializers.f_135035_);
    private UUID targetUUID;
    /**
     * A value of -1 means no countdown is running. isBroken falls back to brokenTicks >= 0 when
     * the synced flag can't be read, and the broken branch of the tick turns a negative value into
     * 10.
     */
    private int brokenTicks = -1;

    public FrostOverlayEntity(EntityType<? extends FrostOverlayEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * Constructor used for the Forge spawn packet; the packet's contents are not read, so the
     * entity starts with the defaults from m_8097_.
     */
    public FrostOverlayEntity(net.minecraftforge.network.PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.FROST_OVERLAY.get(), world);
    }

    /** Spawnea el collar de un objetivo congelado y guarda su UUID en el tag del objetivo. */
    public static FrostOverlayEntity attach(ServerLevel level, LivingEntity target) {
        FrostOverlayEntity e = new FrostOverlayEntity(ModEntities.FROST_OVERLAY.get(), level);
        e.targetUUID = target.m_20148_();
        e.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        e.m_146922_(target.m_146908_());
        // The target's height plus 0.35 so the shell reaches above the head; for example, a height
        // of 1.8 gives 2.15. The tick recomputes this value every time.
        e.f_19804_.m_135381_(HEIGHT, target.m_20206_() + 0.35f);
        e.f_19804_.m_135381_(WIDTH, shellWidth(target));
        e.f_19804_.m_135381_(FADE, 0f);
        e.f_19804_.m_135381_(BROKEN, false);
        level.m_7967_(e);
        // Stores this entity's id string. Later paths clear it, either by writing an empty string
        // directly or through clearOverlayTag with the same id.
        target.getPersistentData().m_128359_("uraume_overlay", e.m_20149_());
        return e;
    }

    /**
     * Half the target's width plus 0.28, clamped to [0.34, 1.15]. A target 0.6 wide gives 0.58,
     * and one 2.0 wide gives 1.28, clamped to 1.15. Any exception returns 0.55, the same default
     * as in m_8097_.
     */
    public static float shellWidth(LivingEntity target) {
        try {
            return Math.max(0.34f, Math.min(1.15f, target.m_20205_() * 0.5f + 0.28f));
        } catch (Exception ex) {
            return 0.55f;
        }
    }

    // Collar ya roto: se crea marcado BROKEN y con fade al máximo.
    // Vive lifeTicks y desaparece por su cuenta.
    public static FrostOverlayEntity attachBroken(ServerLevel level, LivingEntity target, int lifeTicks) {
        FrostOverlayEntity e = new FrostOverlayEntity(ModEntities.FROST_OVERLAY.get(), level);
        e.targetUUID = target.m_20148_();
        e.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        e.m_146922_(target.m_146908_());
        e.f_19804_.m_135381_(HEIGHT, target.m_20206_() + 0.35f);
        e.f_19804_.m_135381_(WIDTH, shellWidth(target));
        e.f_19804_.m_135381_(FADE, 1f);
        e.f_19804_.m_135381_(BROKEN, true);
        // Unlike attach, this writes no "uraume_overlay" tag. If lifeTicks is above 10, the
        // per-tick fade brokenTicks/10 stays clamped at 1 until the count drops below 10.
        e.brokenTicks = lifeTicks;
        level.m_7967_(e);
        return e;
    }

    public boolean isBroken() {
        try {
            return this.f_19804_.m_135370_(BROKEN);
        } catch (Exception e) {
            return brokenTicks >= 0;
        }
    }

    /**
     * Moves a live shell into the broken branch with a 10-tick countdown; calling it again
     * restarts the countdown at 10.
     */
    public void setBroken() {
        try {
            this.f_19804_.m_135381_(BROKEN, true);
        } catch (Exception ignored) {
        }
        this.brokenTicks = 10;
    }

    public float getHeightBox() {
        try {
            return this.f_19804_.m_135370_(HEIGHT);
        } catch (Exception e) {
            return 2.0f;
        }
    }

    public float getWidthBox() {
        try {
            return this.f_19804_.m_135370_(WIDTH);
        } catch (Exception e) {
            return 0.55f;
        }
    }

    /**
     * Clamped to [0, 1]. If the read fails it returns 1 (fully shown), while HEIGHT and WIDTH fall
     * back to 2.0 and 0.55.
     */
    public float getFade() {
        try {
            return Math.max(0f, Math.min(1f, this.f_19804_.m_135370_(FADE)));
        } catch (Exception e) {
            return 1f;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Gravity and velocity are reset every tick, so the shell only moves through the explicit
        // position copies below.
        this.m_20242_(true);
        this.m_20334_(0d, 0d, 0d);
        // Everything after this point runs only on the server.
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Collar roto: suelta partículas, se desvanece y se elimina.
        if (isBroken()) {
            if (brokenTicks < 0) brokenTicks = 10;
            // Se mantiene pegado a la víctima mientras siga viva.
            LivingEntity follow = null;
            if (targetUUID != null) {
                Entity e = sl.m_8791_(targetUUID);
                if (e instanceof LivingEntity le && le.m_6084_()) follow = le;
            }
            if (follow != null) {
                this.m_6021_(follow.m_20185_(), follow.m_20186_(), follow.m_20189_());
            }
            try {
                sl.m_8767_(ParticleTypes.f_123754_, this.m_20185_(), this.m_20186_() + 1.0,
                        this.m_20189_(), 6, 0.7, 0.8, 0.7, 0.14);
                // This check comes before the decrement, so with a 10-tick countdown the larger
                // burst fires once, on the sixth broken tick.
                if (brokenTicks == 5) {
                    sl.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 1.0,
                            this.m_20189_(), 14, 0.9, 0.9, 0.9, 0.12);
                }
            } catch (Exception ignored) {
            }
            // After the decrement the fade follows brokenTicks/10. Starting from 10 it goes 0.9,
            // 0.8 ... 0.1, and height grows by 0.06 each tick. The tick that reaches 0 removes the
            // entity instead.
            brokenTicks--;
            if (brokenTicks <= 0) {
                // follow is null when the target is missing or dead; in that case only the removal
                // hook below tries to clear the tag.
                try { if (follow != null) UraumeFrostUtil.clearOverlayTag(follow, this.m_20149_()); } catch (Exception ignored) {}
                this.m_146870_();
                return;
            }
            try { this.f_19804_.m_135381_(FADE, Math.max(0f, Math.min(1f, brokenTicks / 10f))); } catch (Exception ignored) {}
            try { this.f_19804_.m_135381_(HEIGHT, getHeightBox() + 0.06f); } catch (Exception ignored) {}
            return;
        }

        LivingEntity target = null;
        if (this.targetUUID != null) {
            Entity e = sl.m_8791_(this.targetUUID);
            if (e instanceof LivingEntity le) target = le;
        }
        // If the target is missing, unloaded or dead, the shell is dropped, and m_142687_ then
        // tries to clear the tag.
        if (target == null || !target.m_6084_()) {
            this.m_146870_();
            return;
        }

        // A missing key reads as 0, which is below the 5.0 threshold further down unless the
        // target is stunned.
        double frost = target.getPersistentData().m_128459_("uraume_frost");
        boolean stunned = false;
        try { stunned = target.m_21023_(JujutsuKaisenModMobEffects.STUN.get()); } catch (Exception ignored) {}

        // Expiración por world-time: si ya pasó freeze_expiry y no está
        // stunneado, se rompe en este tick.
        try {
            long freezeExpiry = target.getPersistentData().m_128454_("uraume_freeze_expiry");
            long now = target.m_9236_().m_46467_();
            // An expiry of 0, or a missing one, skips this check. Writing 4.0 leaves frost below
            // the 5.0 threshold used further down.
            if (freezeExpiry > 0 && now >= freezeExpiry && !stunned) {
                target.getPersistentData().m_128347_("uraume_frost", 4.0);
                target.getPersistentData().m_128359_("uraume_overlay", "");
                this.m_146870_();
                return;
            }
            // Cada 15 ticks sin stun, el frost decae.
            if (f_19797_ % 15 == 0 && !stunned) {
                UraumeFrostUtil.decayFrost(target, 1.0);
                frost = target.getPersistentData().m_128459_("uraume_frost");
            }
        } catch (Exception ignored) {}

        // Exige frost vivo (≥5). Por debajo, el collar ya no tiene sentido.
        if (frost < 5.0 && !stunned) {
            target.getPersistentData().m_128359_("uraume_overlay", "");
            this.m_146870_();
            return;
        }

        // Sigue exacto a la victima (incluye vuelo/knockback).
        this.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        this.m_146922_(target.m_146908_());

        // Fade: aparece en los primeros 5 ticks y se desvanece cuando al stun
        // le quedan menos de 10 ticks.
        try {
            float fade = 1f;
            // Fade-in over ticks 0 to 4 gives 0.2, 0.4, 0.6, 0.8, 1.0.
            if (f_19797_ < 5) {
                fade = (f_19797_ + 1) / 5f;
            } else {
                long freezeExpiry = target.getPersistentData().m_128454_("uraume_freeze_expiry");
                long now = target.m_9236_().m_46467_();
                // Applies only while stunned with expiry less than 10 ticks away: left = 3 gives
                // 0.3, and left = 1 or an expiry already passed gives the 0.15 floor.
                if (freezeExpiry > 0 && stunned) {
                    long left = freezeExpiry - now;
                    if (left < 10) fade = Math.max(0.15f, left / 10f);
                }
            }
            f_19804_.m_135381_(FADE, Math.max(0f, Math.min(1f, fade)));
        } catch (Exception ignored) {}

        // Sincroniza el tamaño actual del objetivo.
        try { f_19804_.m_135381_(WIDTH, shellWidth(target)); } catch (Exception ignored) {}
        // Height uses the same +0.35 margin as attach, recomputed each tick from the target's
        // current height.
        f_19804_.m_135381_(HEIGHT, target.m_20206_() + 0.35f);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Limpia el tag de overlay del objetivo al quitar la entidad.
        try {
            if (this.targetUUID != null && this.m_9236_() instanceof ServerLevel sl) {
                Entity e = sl.m_8791_(this.targetUUID);
                if (e instanceof LivingEntity le) {
                    UraumeFrostUtil.clearOverlayTag(le, this.m_20149_());
                }
            }
        } catch (Exception ignored) {}
        // Tag cleanup runs before the superclass handles removal; its exceptions are swallowed, so
        // removal always goes ahead.
        super.m_142687_(reason);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(HEIGHT, 2.0f);
        this.f_19804_.m_135372_(WIDTH, 0.55f);
        this.f_19804_.m_135372_(FADE, 0f);
        this.f_19804_.m_135372_(BROKEN, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing keys fall back to BoxW 0.55, Fade 0, Broken false, and brokenTicks keeps -1,
        // matching m_8097_ for those values.
        if (tag.m_128403_("Target")) this.targetUUID = tag.m_128342_("Target");
        this.f_19804_.m_135381_(HEIGHT, tag.m_128457_("BoxH"));
        this.f_19804_.m_135381_(WIDTH, tag.m_128441_("BoxW") ? tag.m_128457_("BoxW") : 0.55f);
        this.f_19804_.m_135381_(FADE, tag.m_128441_("Fade") ? tag.m_128457_("Fade") : 0f);
        this.f_19804_.m_135381_(BROKEN, tag.m_128471_("Broken"));
        if (tag.m_128441_("BrokenTicks")) this.brokenTicks = tag.m_128451_("BrokenTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (this.targetUUID != null) tag.m_128362_("Target", this.targetUUID);
        tag.m_128350_("BoxH", this.getHeightBox());
        tag.m_128350_("BoxW", this.getWidthBox());
        tag.m_128350_("Fade", this.getFade());
        // Broken is written only if the flag can be read; if it is absent, loading treats it as
        // false.
        try { tag.m_128379_("Broken", this.f_19804_.m_135370_(BROKEN)); } catch (Exception ignored) {}
        tag.m_128405_("BrokenTicks", this.brokenTicks);
    }

    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public net.minecraft.world.phys.AABB m_6921_() {
        // amplio para no culear mientras el target se mueve.
        return new net.minecraft.world.phys.AABB(this.m_20185_() - 2, this.m_20186_() - 1,
                this.m_20189_() - 2, this.m_20185_() + 2, this.m_20186_() + 4, this.m_20189_() + 2);
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false; // indestructible
    }
}
