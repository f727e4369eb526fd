/*
 * Creates a short-lived frost cloud on the server through puff(), which fixes its size, its
 * lifetime and a random seed in synced data so that progress() can drive rendering. Each server
 * tick, the cloud moves by its stored drift plus a wobble driven by the seed. Every 8 ticks it
 * frosts the ground at its position, and every 4 ticks it applies frostTouch to living entities in
 * a box scaled from its size, sparing the owner and the owner's allies. It discards itself once
 * its tick count passes the lifetime.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;

import java.util.List;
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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class FrostMistEntity extends Entity {

    public static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(FrostMistEntity.class, EntityDataSerializers.f_135029_);
    public static final EntityDataAccessor<Integer> LIFE = SynchedEntityData.m_135353_(FrostMistEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Float> SEED = SynchedEntityData.m_135353_(FrostMistEntity.class, EntityDataSerializers.f_135029_);

    /**
     * This is the base step for each tick, set by puff() and saved as DX/DY/DZ; the tick adds the
     * wobble on top of it without changing it.
     */
    private Vec3 drift = Vec3.f_82478_;
    /**
     * This stays null when the short puff() overload is used, which passes no owner and a lifetime
     * of 40.
     */
    private UUID ownerUUID;

    public FrostMistEntity(EntityType<? extends FrostMistEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public FrostMistEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.FROST_MIST.get(), world);
    }

    public static FrostMistEntity puff(ServerLevel level, Vec3 pos, Vec3 drift, float finalSize) {
        return puff(level, null, pos, drift, finalSize, 40);
    }

    /**
     * Size is clamped to 1..12 and the lifetime is raised to at least 10 ticks, so finalSize 20
     * with lifeTicks 5 stores 12 and 10. The seed is a random value in [0, 1000) that puts each
     * puff's wobble out of phase with the others.
     */
    public static FrostMistEntity puff(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 drift, float finalSize, int lifeTicks) {
        FrostMistEntity e = new FrostMistEntity(ModEntities.FROST_MIST.get(), level);
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.drift = drift;
        if (owner != null) e.ownerUUID = owner.m_20148_();
        e.f_19804_.m_135381_(SIZE, Math.max(1f, Math.min(12f, finalSize)));
        e.f_19804_.m_135381_(LIFE, Math.max(10, lifeTicks));
        e.f_19804_.m_135381_(SEED, (float) (Math.random() * 1000.0));
        e.m_20256_(drift);
        level.m_7967_(e);
        return e;
    }

    public float getFinalSize() {
        return this.f_19804_.m_135370_(SIZE);
    }

    /**
     * The floor of 1 keeps progress() from dividing by zero, even when LIFE was loaded from save
     * data as 0.
     */
    public int getLife() {
        return Math.max(1, this.f_19804_.m_135370_(LIFE));
    }

    public float getSeed() {
        return this.f_19804_.m_135370_(SEED);
    }

    /**
     * Returns the fraction of the lifetime that has passed, smoothed by partialTicks and capped at
     * 1; for example, life 40 at tick 20 with partialTicks 0.5 gives 20.5/40 = 0.5125.
     */
    public float progress(float partialTicks) {
        return Math.min(1f, (this.f_19797_ + partialTicks) / getLife());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // No-gravity is set again on every tick, not just in the constructor.
        this.m_20242_(true);
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        if (this.f_19797_ > getLife()) {
            this.m_146870_();
            return;
        }

        // drift with a small seeded wobble and a gentle rise
        float seed = getSeed();
        double t = this.f_19797_;
        // The wobble moves up to 0.035 blocks per tick on X and Z, using different frequencies and
        // seed offsets. The rise swings between -0.004 and 0.024, so a puff mostly climbs but can
        // sink briefly.
        double wobbleX = Math.sin((t + seed) * 0.25) * 0.035;
        double wobbleZ = Math.cos((t + seed * 1.7) * 0.22) * 0.035;
        double rise = 0.010 + 0.014 * Math.sin((t + seed) * 0.15);
        Vec3 step = drift.m_82520_(wobbleX, rise, wobbleZ);
        this.m_20256_(step);
        this.m_6478_(MoverType.SELF, step);

        if (this.f_19797_ % 8 == 0) {
            // Exceptions from the ground-frost call are swallowed, so a failure there still lets
            // the damage pass below run.
            try {
                UraumeFrostUtil.frostGroundAbsolute(sl, this.m_20182_(), 1.8);
            } catch (Exception ignored) {}
        }

        if (this.f_19797_ % 4 == 0) {
            Entity owner = null;
            if (ownerUUID != null) {
                Entity oe = sl.m_8791_(ownerUUID);
                if (oe instanceof LivingEntity) owner = oe;
            }
            // When no living owner resolves, the mist itself is passed as the attacker and nobody
            // is exempt.
            Entity attacker = owner != null ? owner : this;
            // The hit box reaches 0.45 × size horizontally and 0.7 of that vertically; for
            // example, size 4 gives r = 1.8 and a box of 3.6 × 2.52 × 3.6.
            double r = getFinalSize() * 0.45;
            for (Entity e : sl.m_6443_(Entity.class, new AABB(this.m_20182_(), this.m_20182_()).m_82377_(r, r * 0.7, r), x -> true)) {
                if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
                // Creative and spectator players are skipped.
                if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
                if (owner != null && (e == owner || e.m_7307_(owner))) continue;
                UraumeFrostUtil.frostTouch(sl, attacker, le, 1, 4f);
            }
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(SIZE, 4f);
        this.f_19804_.m_135372_(LIFE, 40);
        this.f_19804_.m_135372_(SEED, 0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing Size and Life fall back to the defaults, and loaded values are not clamped the
        // way puff() clamps them. A missing Seed or DX/DY/DZ reads as 0.
        this.f_19804_.m_135381_(SIZE, tag.m_128441_("Size") ? tag.m_128457_("Size") : 4f);
        this.f_19804_.m_135381_(LIFE, tag.m_128441_("Life") ? tag.m_128451_("Life") : 40);
        this.f_19804_.m_135381_(SEED, tag.m_128457_("Seed"));
        this.drift = new Vec3(tag.m_128459_("DX"), tag.m_128459_("DY"), tag.m_128459_("DZ"));
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Size", getFinalSize());
        tag.m_128405_("Life", getLife());
        tag.m_128350_("Seed", getSeed());
        tag.m_128347_("DX", drift.f_82479_);
        tag.m_128347_("DY", drift.f_82480_);
        tag.m_128347_("DZ", drift.f_82481_);
        if (this.ownerUUID != null) tag.m_128362_("Owner", this.ownerUUID);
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
    public AABB m_6921_() {
        // The culling box reaches size + 6 blocks in each direction, which is 18 at the maximum
        // size of 12.
        float r = getFinalSize() + 6f;
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r, this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
