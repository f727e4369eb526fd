/*
 * Keeps a stationary, non-colliding marker tied to a living owner, and carries three synced values
 * (progress, radius, style) that the server sets and clients read. spawn() stores the owner both
 * as a UUID and as a cached reference. On each server tick, resolveOwner() returns that cache or
 * looks the UUID up again, and the sigil discards itself once no living owner is found. Only the
 * owner UUID goes into save data, so the synced values go back to their defaults after a reload.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class DaburaSigilEntity extends Entity {

    /**
     * These are the values kept in DATA_STYLE, but setStyle and spawn pass any int through without
     * checking it, so readers may see values outside these four.
     */
    public static final int STYLE_BEAM = 0;
    public static final int STYLE_RADIANT = 1;
    public static final int STYLE_MALICE = 2;
    public static final int STYLE_DARKNESS = 3;

    private static final EntityDataAccessor<Float> DATA_PROGRESS =
            SynchedEntityData.m_135353_(DaburaSigilEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(DaburaSigilEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(DaburaSigilEntity.class, EntityDataSerializers.f_135028_);

    private UUID ownerUUID;
    /**
     * This cached owner is not saved, so after loading it stays null until resolveOwner() finds
     * the entity by ownerUUID.
     */
    private transient LivingEntity resolvedOwner;

    public DaburaSigilEntity(EntityType<? extends DaburaSigilEntity> type, Level level) {
        super(type, level);
        // Entity physics are off and gravity is disabled, so the sigil stays wherever spawn() or
        // snapTo() puts it.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public DaburaSigilEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.DABURA_SIGIL.get(), world);
    }

    /**
     * Registers the defaults: progress 0, radius 0.9 and beam style. A reloaded sigil also shows
     * these, because only the owner is read back.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_PROGRESS, 0.0F);
        this.f_19804_.m_135372_(DATA_RADIUS, 0.9F);
        this.f_19804_.m_135372_(DATA_STYLE, STYLE_BEAM);
    }

    /**
     * A radius below 0.25 is raised to 0.25 here, while setRadius allows values down to 0.1. For
     * example, passing 0.1f here stores 0.25, but setRadius(0.1f) keeps 0.1.
     */
    public static DaburaSigilEntity spawn(ServerLevel level, LivingEntity owner, Vec3 pos, float radius, int style) {
        DaburaSigilEntity e = new DaburaSigilEntity(ModEntities.DABURA_SIGIL.get(), level);
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.ownerUUID = owner.m_20148_();
        e.resolvedOwner = owner;
        e.m_20088_().m_135381_(DATA_RADIUS, Math.max(0.25F, radius));
        e.m_20088_().m_135381_(DATA_STYLE, style);
        e.m_20088_().m_135381_(DATA_PROGRESS, 0.0F);
        e.m_20256_(Vec3.f_82478_);
        level.m_7967_(e);
        return e;
    }

    public void snapTo(Vec3 pos) {
        this.m_20256_(Vec3.f_82478_);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void setProgress(float progress) {
        // Progress is clamped to the range 0 to 1.2, so -0.5 stores 0 and 1.5 stores 1.2.
        this.m_20088_().m_135381_(DATA_PROGRESS, Math.max(0.0F, Math.min(1.2F, progress)));
    }

    public float progress() {
        return this.m_20088_().m_135370_(DATA_PROGRESS);
    }

    public float radius() {
        return this.m_20088_().m_135370_(DATA_RADIUS);
    }

    public void setRadius(float radius) {
        this.m_20088_().m_135381_(DATA_RADIUS, Math.max(0.1F, radius));
    }

    public int style() {
        return this.m_20088_().m_135370_(DATA_STYLE);
    }

    public void setStyle(int style) {
        this.m_20088_().m_135381_(DATA_STYLE, style);
    }

    /**
     * Returns the cache while it is alive; otherwise it looks the UUID up on the server. If
     * nothing is found, it returns the old, possibly dead or null, reference, which is why the
     * tick checks liveness again.
     */
    private LivingEntity resolveOwner() {
        if (resolvedOwner != null && resolvedOwner.m_6084_()) return resolvedOwner;
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel sl) {
            var found = sl.m_8791_(ownerUUID);
            if (found instanceof LivingEntity le) resolvedOwner = le;
        }
        return resolvedOwner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Owner lookup needs a ServerLevel, so a client never discards the sigil by itself.
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel)) return;

        // the sigil vanishes once its owner is gone or dead
        LivingEntity owner = resolveOwner();
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AABB m_6921_() {
        // The culling box reaches radius + 2 blocks in each direction; for example, radius 0.9
        // gives a 5.8-block cube centred on the sigil.
        float r = radius() + 2.0F;
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    /**
     * The sigil cannot be collided with, pushed, attacked or picked, and it refuses all damage.
     */
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
