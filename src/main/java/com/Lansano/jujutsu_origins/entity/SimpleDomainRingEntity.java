/*
 * Maintains a floating, motionless ring entity that is kept alive by repeated refresh calls. The
 * ring's lifetime and radius live in synced data so clients can read them for rendering, and an
 * enlarged culling box keeps the ring drawn. A key holder entity remembers its ring's UUID in
 * persistent data, so each refresh either moves and extends that ring or spawns a new one. The
 * server removes the ring once its age reaches the stored lifetime.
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class SimpleDomainRingEntity extends Entity {
    /**
     * Holds an absolute age limit compared against the entity's tick count, not a countdown of
     * remaining ticks.
     */
    public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(SimpleDomainRingEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(SimpleDomainRingEntity.class, EntityDataSerializers.f_135029_);

    public SimpleDomainRingEntity(EntityType<? extends SimpleDomainRingEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public SimpleDomainRingEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.SIMPLE_DOMAIN_RING.get(), world);
    }

    public static SimpleDomainRingEntity spawn(Level level, double x, double y, double z, int lifetime, float radius) {
        SimpleDomainRingEntity e = new SimpleDomainRingEntity(ModEntities.SIMPLE_DOMAIN_RING.get(), level);
        e.m_6034_(x, y, z);
        e.f_19804_.m_135381_(LIFETIME, lifetime);
        // Radius is clamped to at least 0.5, so a requested 0.2 becomes 0.5.
        e.f_19804_.m_135381_(RADIUS, Math.max(0.5f, radius));
        level.m_7967_(e);
        return e;
    }

    public static void refresh(ServerLevel level, Entity keyHolder, double x, double y, double z, float radius) {
        try {
            String key = "sd_ring_uuid";
            SimpleDomainRingEntity ring = null;
            // An empty or missing string means no ring is recorded yet.
            String uuidStr = keyHolder.getPersistentData().m_128461_(key);
            if (uuidStr != null && !uuidStr.isEmpty()) {
                try {
                    // A malformed UUID string throws here and is ignored, leaving ring null so a
                    // fresh ring replaces the stored key.
                    Entity found = level.m_8791_(UUID.fromString(uuidStr));
                    if (found instanceof SimpleDomainRingEntity r && !found.m_213877_()) ring = r;
                } catch (Exception ignored) {}
            }
            if (ring == null) {
                // A newly spawned ring gets a lifetime of 14 ticks, and its UUID is saved on the
                // key holder for later refreshes.
                ring = spawn(level, x, y, z, 14, radius);
                keyHolder.getPersistentData().m_128359_(key, ring.m_20149_());
            } else {
                ring.m_6021_(x, y, z);
                // Sets the age limit to 12 ticks past the current age, so a ring aged 30 now
                // expires at 42 unless refreshed again first.
                ring.f_19804_.m_135381_(LIFETIME, ring.f_19797_ + 12);
                ring.f_19804_.m_135381_(RADIUS, Math.max(0.5f, radius));
            }
        } catch (Exception ignored) {}
    }

    public int getLifetime() {
        return this.f_19804_.m_135370_(LIFETIME);
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(LIFETIME, 14);
        this.f_19804_.m_135372_(RADIUS, 4.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing Lifetime key reads as 0, which removes the ring on its first server tick; the
        // loaded radius is not clamped.
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Age is not saved, so the remaining lifetime is stored and becomes the lifetime on load.
        tag.m_128405_("Lifetime", getLifetime() - this.f_19797_);
        tag.m_128350_("Radius", getRadius());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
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
    public void m_8119_() {
        super.m_8119_();
        // Gravity is turned off and velocity cleared on every tick, so the ring stays where
        // refresh last placed it.
        this.m_20242_(true);
        this.m_20334_(0.0, 0.0, 0.0);

        if (!this.m_9236_().m_5776_() && this.f_19797_ >= getLifetime()) {
            this.m_146870_();
        }
    }

    @Override
    public AABB m_6921_() {
        // With the default radius 4, reach is 12, giving a box 24 blocks wide that spans from 4
        // below to 8 above the ring's position.
        float reach = getRadius() + 8.0f;
        return new AABB(
            this.m_20185_() - reach,
            this.m_20186_() - 4.0,
            this.m_20189_() - reach,
            this.m_20185_() + reach,
            this.m_20186_() + 8.0,
            this.m_20189_() + reach
        );
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
