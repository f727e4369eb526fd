/*
 * A stationary, invulnerable zone entity, created through frostZone, whose server-side update ends
 * the zone once its age passes life and otherwise does its work only on every fifth tick. On each
 * such pass it resolves the owner from the stored UUID and asks UraumeFrostUtil.frostGround to
 * freeze ground within radius, backing off through idleCooldown when nothing converts. It then
 * calls UraumeFrostUtil.frostTouch on eligible living entities around it. Every field, including
 * the age, is written to and read back from the saved tag, so a reloaded zone resumes its lifetime
 * and backoff.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Uraume stationary ground-freeze zone ("frost field"). It freezes the ground around itself
 * and periodically frosts living entities that end up in it. When a freeze pass converts
 * nothing, the field waits out {@code idleCooldown} before trying again.
 *
 * <p>Procedure-spawned ({@link #frostZone}); persists via ownerUUID and despawns after a lifetime.
 */
public class UraumeFrostZoneEntity extends Entity {

    /**
     * Resolved again on every pass through the server level, so no entity reference is held; when
     * it is null or does not resolve, no one is excluded as owner or ally and the zone itself is
     * the attacker.
     */
    private UUID ownerUUID;
    private float radius = 5f;
    /**
     * Lifetime in ticks, compared against f_19797_; with the default 240 the zone is discarded on
     * the tick its age reaches 241.
     */
    private int life = 240;
    private float freezeDamage = 6f;
    /** Countdown after a freeze pass that converted nothing, before retrying. */
    private int idleCooldown = 0;

    public UraumeFrostZoneEntity(EntityType<? extends UraumeFrostZoneEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public UraumeFrostZoneEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.URAUME_FROST_ZONE.get(), world);
    }

    /**
     * Radius is floored at 2 and lifetime at 40 ticks, so a radius of 0.5 becomes 2; freezeDamage
     * is passed through unchanged.
     */
    public static UraumeFrostZoneEntity frostZone(ServerLevel level, LivingEntity owner, Vec3 pos, float radius, int lifeTicks, float freezeDamage) {
        UraumeFrostZoneEntity e = new UraumeFrostZoneEntity(ModEntities.URAUME_FROST_ZONE.get(), level);
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.ownerUUID = owner.m_20148_();
        e.radius = Math.max(2f, radius);
        e.life = Math.max(40, lifeTicks);
        e.freezeDamage = freezeDamage;
        level.m_7967_(e);
        return e;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Reasserted every tick together with zero motion, so the zone stays at its spawn point.
        this.m_20242_(true);
        this.m_20334_(0, 0, 0);
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (f_19797_ > life) { m_146870_(); return; }
        // Work runs only on ticks that are multiples of 5, which is why idleCooldown is counted
        // down in steps of 5.
        if (f_19797_ % 5 != 0) return;                       // pace the heavy work

        LivingEntity owner = null;
        if (ownerUUID != null) {
            Entity e = sl.m_8791_(ownerUUID);
            if (e instanceof LivingEntity le) owner = le;
        }

        // freeze the ground; only re-attempt once we're off a failed-freeze cooldown
        if (idleCooldown > 0) {
            // After a failed pass at tick T, the passes at T+5 through T+60 count 60 down to 0,
            // and the next freeze attempt runs at T+65.
            idleCooldown -= 5;
        } else {
            int converted = UraumeFrostUtil.frostGround(sl, m_20182_(), radius);
            if (converted <= 0) idleCooldown = 60;   // nothing converted - retry in 3s
        }

        // periodic frost on enemies in the zone
        for (Entity e : sl.m_6443_(Entity.class, new AABB(m_20182_(), m_20182_()).m_82377_(radius, 2.5, radius), x -> true)) {
            if (!(e instanceof LivingEntity le)) continue;
            if (!le.m_6084_()) continue;
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            // Skips the owner and anything for which m_7307_(owner) holds; with no owner, every
            // living target is frosted.
            if (owner != null && (le == owner || le.m_7307_(owner))) continue;
            // Compares the entity's mid-height with the zone's height; standing 2 blocks above, a
            // 1.8-tall entity sits at 2.9 and is frosted, while one 3 blocks above sits at 3.9 and
            // is skipped.
            if (Math.abs((le.m_20186_() + le.m_20206_() * 0.5) - m_20186_()) > 3.0) continue;
            Entity attacker = (owner != null) ? owner : this;
            UraumeFrostUtil.frostTouch(sl, attacker, le, 2, freezeDamage);
        }

        // ambient particles
        sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.4, m_20189_(), 6, radius * 0.6, 1.2, radius * 0.6, 0.02);
        // Passes only run on multiples of 5, so this fires on multiples of 15, every third pass.
        if (f_19797_ % 15 == 0) {
            sl.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(), 2, radius * 0.5, 0.4, radius * 0.5, 0.01);
        }
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
        radius = tag.m_128457_("Radius");
        life = tag.m_128451_("Life");
        freezeDamage = tag.m_128457_("FreezeDmg");
        idleCooldown = tag.m_128451_("IdleCd");
        // Restoring the age lets the lifetime continue from its saved point instead of starting
        // over.
        f_19797_ = tag.m_128451_("Age");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128350_("Radius", radius);
        tag.m_128405_("Life", life);
        tag.m_128350_("FreezeDmg", freezeDamage);
        tag.m_128405_("IdleCd", idleCooldown);
        tag.m_128405_("Age", f_19797_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AABB m_6921_() {
        // A radius of 5 gives a box reaching 11 blocks horizontally, 4 below and 8 above the zone.
        float reach = radius + 6f;
        return new AABB(m_20185_() - reach, m_20186_() - 4, m_20189_() - reach, m_20185_() + reach, m_20186_() + 8, m_20189_() + reach);
    }

    /**
     * This override and the next two answer false, and m_6469_ rejects every DamageSource, so the
     * zone cannot be hurt.
     */
    @Override
    public boolean m_6097_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
