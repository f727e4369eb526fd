/*
 * Holds a short-lived, motionless slash effect defined by five values in the entity's synched
 * data: lifetime in ticks, radius, arc width in degrees, style and tilt. The static slash
 * factories build it, place it, set its yaw, clamp the values and add it to the level. Each tick
 * then zeroes its motion and, on the side that passes the level check, removes it once its age
 * reaches the lifetime. The same five values are written to and read from a tag under fixed keys,
 * and a render box sized from the radius bounds the effect.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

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

public class SlashArcEntity extends Entity {

    /**
     * Each accessor is registered once for this class; the default-value override further down
     * gives all five a starting value before the factories or the tag reader overwrite them.
     */
    public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(SlashArcEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(SlashArcEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Float> ARC = SynchedEntityData.m_135353_(SlashArcEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(SlashArcEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> TILT = SynchedEntityData.m_135353_(SlashArcEntity.class, EntityDataSerializers.f_135029_);

    public SlashArcEntity(EntityType<? extends SlashArcEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public SlashArcEntity(PlayMessages.SpawnEntity packet, Level world) { this(ModEntities.SLASH_ARC.get(), world); }

    /**
     * Shorter overloads fill in style 0 and then tilt 0 before reaching the full factory.
     */
    public static SlashArcEntity slash(ServerLevel level, double x, double y, double z, float yawDeg, float maxRadius, int lifeTicks, float arcDeg) {
        return slash(level, x, y, z, yawDeg, maxRadius, lifeTicks, arcDeg, 0);
    }

    public static SlashArcEntity slash(ServerLevel level, double x, double y, double z, float yawDeg, float maxRadius, int lifeTicks, float arcDeg, int style) { return slash(level, x, y, z, yawDeg, maxRadius, lifeTicks, arcDeg, style, 0f); }

    public static SlashArcEntity slash(ServerLevel level, double x, double y, double z, float yawDeg,
                                       float maxRadius, int lifeTicks, float arcDeg, int style, float tiltDeg) {
        SlashArcEntity e = new SlashArcEntity(ModEntities.SLASH_ARC.get(), level);
        e.m_6034_(x, y, z);
        e.m_146922_(yawDeg);
        // Lifetime is floored at 4 ticks and radius at 0.5. Arc is clamped to 30..300, so arcDeg
        // 360 becomes 300 and 10 becomes 30. Style and tilt pass through unchecked.
        e.f_19804_.m_135381_(LIFETIME, Math.max(4, lifeTicks));
        e.f_19804_.m_135381_(RADIUS, Math.max(0.5f, maxRadius));
        e.f_19804_.m_135381_(ARC, Math.max(30f, Math.min(300f, arcDeg)));
        e.f_19804_.m_135381_(STYLE, style);
        e.f_19804_.m_135381_(TILT, tiltDeg);
        level.m_7967_(e);
        return e;
    }

    public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
    public float getMaxRadius() { return this.f_19804_.m_135370_(RADIUS); }
    public float getArc() { return this.f_19804_.m_135370_(ARC); }
    /**
     * Style and tilt reads fall back to 0 on any exception, unlike the other three getters.
     */
    public int getStyle() { try { return this.f_19804_.m_135370_(STYLE); } catch (Exception e) { return 0; } }
    public float getTilt() { try { return this.f_19804_.m_135370_(TILT); } catch (Exception e) { return 0f; }
    }

    /* Yaw (deg) toward a world direction vector. */
    public static float facingYaw(Vec3 dir) {
        // The factor converts radians to degrees. A direction of (0, 0, 1) gives atan2(-0, 1) = 0
        // degrees, and (1, 0, 0) gives atan2(-1, 0) = -90 degrees. Only x and z are read, so any
        // vertical component has no effect.
        return (float)(Math.atan2(-dir.f_82479_, dir.f_82481_) * 57.2957763671875);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(LIFETIME, 12);
        this.f_19804_.m_135372_(RADIUS, 4.0f);
        this.f_19804_.m_135372_(ARC, 140.0f);
        this.f_19804_.m_135372_(STYLE, 0);
        this.f_19804_.m_135372_(TILT, 0.0f);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        // Values are stored as read, without the clamps the factories apply.
        this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
        this.f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
        this.f_19804_.m_135381_(ARC, tag.m_128457_("Arc"));
        this.f_19804_.m_135381_(STYLE, tag.m_128451_("Style"));
        this.f_19804_.m_135381_(TILT, tag.m_128457_("Tilt"));
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Lifetime", getLifetime());
        tag.m_128350_("Radius", getMaxRadius());
        tag.m_128350_("Arc", getArc());
        tag.m_128405_("Style", getStyle());
        tag.m_128350_("Tilt", getTilt());
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        // Motion is cleared every tick, so the effect stays where the factory placed it.
        this.m_20334_(0, 0, 0);
        if (this.m_9236_().m_5776_()) return;
        // The comparison uses >=, so a lifetime of 12 removes the entity as soon as the counter
        // equals 12.
        if (this.f_19797_ >= getLifetime()) this.m_146870_();
    }

    @Override public AABB m_6921_() {
        // The box reaches radius + 4 out horizontally and spans from 4 below to 6 above the
        // position. For example, radius 4 gives m = 8, a 16 by 10 by 16 box.
        float m = getMaxRadius() + 4;
        return new AABB(m_20185_() - m, m_20186_() - 4, m_20189_() - m, m_20185_() + m, m_20186_() + 6, m_20189_() + m);
    }
    public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    /**
     * All three overrides answer false; this one receives a damage source and amount and ignores
     * both.
     */
    @Override public boolean m_6469_(DamageSource src, float amt) { return false; }
}
