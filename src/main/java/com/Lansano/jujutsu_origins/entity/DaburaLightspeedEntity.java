/*
 * Spawns a short-lived light figure, facing a given direction, whose age, life, stretch and scale
 * are synced for the renderer. spawn sets position, rotation, owner and the two shape values, then
 * adds the entity to the level. Each update raises the synced age on both sides. The server alone
 * emits sparks during the first ages, a burst of motes at age 1, and despawns the figure once age
 * passes life. fadeProgress turns age and life into a 1→0 opacity.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;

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
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * A short-lived light figure of Dabura's Lightspeed — Star Rage. It gives off
 * sparks for its first ticks and despawns once its life runs out. Age,
 * stretch and scale are synced for the renderer.
 */
public class DaburaLightspeedEntity extends Entity {

    /**
     * DATA_LIFE defaults to 16, the same as the life field that the server uses for despawning.
     */
    private static final EntityDataAccessor<Float> DATA_LIFE =
            SynchedEntityData.m_135353_(DaburaLightspeedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_AGE =
            SynchedEntityData.m_135353_(DaburaLightspeedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_STRETCH =
            SynchedEntityData.m_135353_(DaburaLightspeedEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(DaburaLightspeedEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The owner UUID is the only value saved; the cached reference is set only by spawn.
     */
    private UUID ownerUUID;
    private transient LivingEntity resolvedOwner;
    /**
     * The server's despawn limit: the figure is removed on the update where age reaches 17.
     */
    private int life = 16;

    public DaburaLightspeedEntity(EntityType<? extends DaburaLightspeedEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Forge spawn-packet ctor. */
    public DaburaLightspeedEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.DABURA_LIGHTSPEED.get(), world);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_LIFE, 16F);
        this.f_19804_.m_135372_(DATA_AGE, 0F);
        // Length stretch and overall body scale for the renderer.
        this.f_19804_.m_135372_(DATA_STRETCH, 1F);
        this.f_19804_.m_135372_(DATA_SCALE, 1F);
    }

    public static DaburaLightspeedEntity spawn(ServerLevel level, LivingEntity owner, double x, double y, double z,
                                               float yaw, float pitch, float stretch, float scale) {
        DaburaLightspeedEntity e = new DaburaLightspeedEntity(ModEntities.DABURA_LIGHTSPEED.get(), level);
        e.m_6034_(x, y, z);
        // The same yaw and pitch also go into f_19859_ and f_19860_, so both pairs match from the
        // first frame.
        e.m_146922_(yaw);
        e.m_146926_(pitch);
        e.f_19859_ = yaw;
        e.f_19860_ = pitch;
        e.ownerUUID = owner.m_20148_();
        e.resolvedOwner = owner;
        // Stretch and scale are stored exactly as given, with no clamping.
        e.m_20088_().m_135381_(DATA_STRETCH, stretch);
        e.m_20088_().m_135381_(DATA_SCALE, scale);
        level.m_7967_(e);
        return e;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Incremented before the client check, so the client advances its own copy too, between
        // synced values from the server.
        float age = this.m_20088_().m_135370_(DATA_AGE) + 1F;
        this.m_20088_().m_135381_(DATA_AGE, age);
        if (this.m_9236_().m_5776_()) return;

        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        // Strictly greater than: with life 16 the figure still acts at age 16 and is removed at
        // 17.
        if (age > life) {
            this.m_146870_();
            return;
        }

        // Sparks on ages 1–5, 0.9 above the base.
        if (age < 6) {
            DaburaLightUtil.sparkBurst(sl, m_20185_(), m_20186_() + 0.9, m_20189_(), 2, 0.4);
        }
        // The one-off motes fire on the first server update only, since age starts at 0 and is
        // raised to 1 first.
        if (age == 1F) {
            DaburaLightUtil.lightMotes(sl, m_20185_(), m_20186_() + 0.9, m_20189_(), 6, 0.35);
        }
    }

    public float life()    { return this.m_20088_().m_135370_(DATA_LIFE); }
    public float age()      { return this.m_20088_().m_135370_(DATA_AGE); }
    public float stretch() { return this.m_20088_().m_135370_(DATA_STRETCH); }
    public float bodyScale()   { return this.m_20088_().m_135370_(DATA_SCALE); }
    /** 1 at birth (opaque) → 0 at the end of its life (faded). */
    public float fadeProgress() {
        // Life is floored at 1 to avoid dividing by zero. Example: age 8 of life 16 gives 0.5, and
        // any age past life clamps to 0.
        float l = Math.max(1F, life());
        return Math.max(0F, Math.min(1F, 1F - this.m_20088_().m_135370_(DATA_AGE) / l));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Only the owner UUID round-trips, under "Owner".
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

    /** Culling bounds: a cube around the entity. */
    @Override
    public net.minecraft.world.phys.AABB m_6921_() {
        // A 5-wide cube centred on the figure.
        float r = 2.5F;
        return new net.minecraft.world.phys.AABB(m_20185_() - r, m_20186_() - r, m_20189_() - r,
                m_20185_() + r, m_20186_() + r, m_20189_() + r);
    }

    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    /**
     * m_6469_ returns false for every source and amount.
     */
    @Override public boolean m_5829_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
