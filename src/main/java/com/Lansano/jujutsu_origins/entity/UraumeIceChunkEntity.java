/*
 * An orbiting ice chunk whose server-side update moves it in a tightening spiral around a center,
 * either a meteor's visualCenter looked up again each tick by UUID or a fixed point given by the
 * second gather overload. Polar state (angle, radius, start radius and vertical offset) is
 * advanced each tick and converted to an absolute position, so no motion is used. The chunk ends
 * in one of four ways: past 220 ticks, when its meteor is missing or falling, when its center is
 * null, or when the radius drops to ABSORB_AT, which also calls growOnAbsorb on the meteor. SEED
 * and SIZE are synced values for clients, and all state round-trips through the saved tag.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * A chunk of ice that whirlpools in toward a Uraume ice meteor (or a fixed center) and is
 * absorbed into it, so the meteor visibly grows. Short-lived, invulnerable, and spawned only
 * by the procedure.
 */
public class UraumeIceChunkEntity extends Entity {

    /**
     * A random int chosen at spawn; getSeed returns 0 if reading it throws.
     */
    public static final EntityDataAccessor<Integer> SEED =
            SynchedEntityData.m_135353_(UraumeIceChunkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Floored at 0.4 when spawned, and floored again at 0.3 by getChunkSize, which falls back to
     * 1.0 if the read throws.
     */
    public static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(UraumeIceChunkEntity.class, EntityDataSerializers.f_135029_);

    private static final double ABSORB_AT = 0.9; // absorbed into the center once within this
    private UUID meteorUUID; // null when orbiting a fixed center (no meteor)
    private Vec3 center;     // orbit center; follows the meteor while it exists
    /**
     * startRadius keeps the initial radius so progress can be measured against it while radius
     * shrinks.
     */
    private double angleDeg, radius, startRadius, yOff;

    public UraumeIceChunkEntity(EntityType<? extends UraumeIceChunkEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public UraumeIceChunkEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.URAUME_ICE_CHUNK.get(), world);
    }

    /** Spawn a chunk orbiting the meteor, to be drawn in and absorbed as it circles. */
    public static UraumeIceChunkEntity gather(ServerLevel level, UraumeIceMeteorEntity meteor,
                                              double angleDeg, double radius, double yOff, float size) {
        UraumeIceChunkEntity e = new UraumeIceChunkEntity(ModEntities.URAUME_ICE_CHUNK.get(), level);
        // Storing only the UUID makes the update re-resolve the meteor each tick and notice when
        // it disappears.
        e.meteorUUID = meteor.m_20148_();
        Vec3 center;
        try {
            center = meteor.visualCenter();
        } catch (Exception ex) {
            center = new Vec3(meteor.m_20185_(), meteor.m_20186_(), meteor.m_20189_());
        }
        e.center = center;
        e.angleDeg = angleDeg;
        // Radius is floored at 2.0, and startRadius copies the floored value, so progress starts
        // at exactly 0.
        e.radius = Math.max(2.0, radius);
        e.startRadius = e.radius;
        e.yOff = yOff;
        e.f_19804_.m_135381_(SEED, level.m_213780_().m_188502_());
        e.f_19804_.m_135381_(SIZE, Math.max(0.4f, size));
        // Angle 0 places the chunk on the +z side of the center and 90 on the +x side; with radius
        // 3 and angle 90 it starts at center plus (3, yOff, 0).
        e.m_6034_(center.f_82479_ + Math.sin(Math.toRadians(angleDeg)) * e.radius,
                center.f_82480_ + yOff,
                center.f_82481_ + Math.cos(Math.toRadians(angleDeg)) * e.radius);
        level.m_7967_(e);
        return e;
    }

    /** Overload with no meteor: orbits a fixed {@code center} and is discarded when it reaches it. */
    public static UraumeIceChunkEntity gather(ServerLevel level, Vec3 center,
                                              double angleDeg, double radius, double yOff, float size) {
        // meteorUUID stays null here, so the update skips the lookup and the chunk ends only by
        // reaching the center or by age.
        UraumeIceChunkEntity e = new UraumeIceChunkEntity(ModEntities.URAUME_ICE_CHUNK.get(), level);
        e.center = center;
        e.angleDeg = angleDeg;
        e.radius = Math.max(2.0, radius);
        e.startRadius = e.radius;
        e.yOff = yOff;
        e.f_19804_.m_135381_(SEED, level.m_213780_().m_188502_());
        e.f_19804_.m_135381_(SIZE, Math.max(0.4f, size));
        e.m_6034_(center.f_82479_ + Math.sin(Math.toRadians(angleDeg)) * e.radius,
                center.f_82480_ + yOff,
                center.f_82481_ + Math.cos(Math.toRadians(angleDeg)) * e.radius);
        level.m_7967_(e);
        return e;
    }

    public int getSeed() {
        try {
            return f_19804_.m_135370_(SEED);
        } catch (Exception e) {
            return 0;
        }
    }

    public float getChunkSize() {
        try {
            return Math.max(0.3f, f_19804_.m_135370_(SIZE));
        } catch (Exception e) {
            return 1.0f;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        this.m_20334_(0, 0, 0);
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (f_19797_ > 220) { m_146870_(); return; }

        // follow the meteor's live visual center while it exists
        UraumeIceMeteorEntity meteor = null;
        // A found entity that is not a meteor, or one already removed, counts as missing;
        // exceptions from the lookup are swallowed and also leave it missing.
        if (meteorUUID != null) {
            try {
                Entity found = sl.m_8791_(meteorUUID);
                if (found instanceof UraumeIceMeteorEntity m && !found.m_213877_()) {
                    meteor = m;
                    try {
                        center = m.visualCenter();
                    } catch (Exception e) {
                        center = new Vec3(m.m_20185_(), m.m_20186_(), m.m_20189_());
                    }
                }
            } catch (Exception ignored) { }
        }
        // A chunk tied to a meteor that cannot be found waits without moving for its first 10
        // ticks, then puffs and is discarded.
        if (meteor == null && meteorUUID != null) {
            // meteor-attached chunk lost its meteor - retire it
            if (f_19797_ > 10) {
                sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 4, 0.3, 0.3, 0.3, 0.04);
                m_146870_();
            }
            return;
        }
        // Center can be null after loading a tag without CX, when there is no meteor to supply it.
        if (center == null) {
            m_146870_();
            return;
        }

        // the meteor has started falling - retire the chunk
        if (meteor != null && meteor.isFalling()) {
            sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 5, 0.4, 0.4, 0.4, 0.05);
            m_146870_();
            return;
        }

        // progress 0 (wide, slow) -> 1 (tight, fast) as it converges on its orbit center
        double progress = 0.0;
        // The guard avoids dividing by a near-zero start radius; progress is clamped to 0..1.
        if (startRadius > 0.01) {
            progress = Math.max(0.0, Math.min(1.0, 1.0 - radius / startRadius));
        }
        // With startRadius 6 and radius 3, progress is 0.5, so the chunk turns 11.5 degrees and
        // closes 0.25 blocks this tick.
        double spin = 5.0 + progress * 13.0;   // 5°/t at the rim -> 18°/t against the body
        double pull = 0.14 + progress * 0.22;  // spirals in faster as it closes

        angleDeg += spin;
        radius -= pull;
        // The offset shrinks by 6% per tick, so a 2.0 offset is about halved after 11 ticks.
        yOff += (0.0 - yOff) * 0.06; // ease the vertical offset back to the center's height

        // The whole position is recomputed from the center each tick, so a moving meteor carries
        // its chunks with it.
        m_6021_(center.f_82479_ + Math.sin(Math.toRadians(angleDeg)) * radius,
                center.f_82480_ + yOff,
                center.f_82481_ + Math.cos(Math.toRadians(angleDeg)) * radius);

        if (f_19797_ % 3 == 0) {
            sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 1, 0.2, 0.2, 0.2, 0.02);
        }

        // reached the center: puff, feed the meteor if there is one, and vanish
        if (radius <= ABSORB_AT) {
            sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 6, 0.4, 0.4, 0.4, 0.05);
            sl.m_8767_(ParticleTypes.f_123754_, m_20185_(), m_20186_(), m_20189_(), 3, 0.3, 0.3, 0.3, 0.06);
            if (meteor != null) {
                try {
                    // Each absorbed chunk grows the meteor by 0.09; a failure there is swallowed
                    // so the chunk is still discarded.
                    meteor.growOnAbsorb(0.09f); // the meteor grows as it absorbs the chunk
                } catch (Exception ignored) { }
            }
            m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SEED, 0);
        this.f_19804_.m_135372_(SIZE, 1.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(SEED, tag.m_128451_("Seed"));
        this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
        if (tag.m_128403_("Meteor")) meteorUUID = tag.m_128342_("Meteor");
        // Center is restored only when CX was saved; otherwise it stays null until a meteor
        // supplies one.
        if (tag.m_128441_("CX")) center = new Vec3(tag.m_128459_("CX"), tag.m_128459_("CY"), tag.m_128459_("CZ"));
        angleDeg = tag.m_128459_("Angle");
        radius = tag.m_128459_("Radius");
        // Without StartRadius the current radius becomes the start, so progress resets to 0 and
        // the spin drops back to 5 degrees per tick.
        startRadius = tag.m_128441_("StartRadius") ? tag.m_128459_("StartRadius") : radius;
        yOff = tag.m_128459_("YOff");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        try {
            tag.m_128405_("Seed", f_19804_.m_135370_(SEED));
            tag.m_128350_("Size", f_19804_.m_135370_(SIZE));
        } catch (Exception ignored) { }
        if (meteorUUID != null) tag.m_128362_("Meteor", meteorUUID);
        if (center != null) {
            tag.m_128347_("CX", center.f_82479_);
            tag.m_128347_("CY", center.f_82480_);
            tag.m_128347_("CZ", center.f_82481_);
        }
        tag.m_128347_("Angle", angleDeg);
        tag.m_128347_("Radius", radius);
        tag.m_128347_("StartRadius", startRadius);
        tag.m_128347_("YOff", yOff);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AABB m_6921_() {
        // A fixed box reaching 3 blocks in every direction around the chunk.
        return new AABB(m_20185_() - 3, m_20186_() - 3, m_20189_() - 3, m_20185_() + 3, m_20186_() + 3, m_20189_() + 3);
    }

    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /**
     * Together with the two false overrides above, rejecting every DamageSource keeps the chunk
     * from being hurt.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
