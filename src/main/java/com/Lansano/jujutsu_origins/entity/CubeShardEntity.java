/*
 * Spawns and moves short-lived cosmetic shards. Each public burst method funnels into one spawn
 * loop, which gives every shard a random upward velocity, a scattered start point, and a random
 * size, lifetime and tone. It also sets either the flesh flag or a non-air source block state.
 * These values live in synced entity data, and the getters read them back with fixed fallbacks if
 * a read throws. On each tick both sides advance the position by the velocity and then damp it,
 * but only the server discards the shard once its age reaches the lifetime.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Blocky fragment thrown out in burst actions. Purely cosmetic: it flies on a
 * ballistic arc, lasts a few seconds, and is never collidable or targetable.
 */
public class CubeShardEntity extends Entity {

    /**
     * Spawn picks a size in [0.25, 0.75), while the registered default is 0.4.
     */
    public static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.m_135353_(CubeShardEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Lifetime in ticks: spawn picks 35 plus a random int below 20, so 35 to 54, and the server
     * tick discards the shard once its age reaches this value.
     */
    public static final EntityDataAccessor<Integer> LIFETIME =
            SynchedEntityData.m_135353_(CubeShardEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Spawn sets this to 0, 1 or 2. It is neither saved nor loaded, so it returns to the default 0
     * after a reload.
     */
    public static final EntityDataAccessor<Integer> TONE =
            SynchedEntityData.m_135353_(CubeShardEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The default is air, and getSourceState maps air back to null so callers see one "no source"
     * value.
     */
    public static final EntityDataAccessor<BlockState> SOURCE =
            SynchedEntityData.m_135353_(CubeShardEntity.class, EntityDataSerializers.f_135034_);
    // True when this shard is flesh rather than a block fragment.
    public static final EntityDataAccessor<Boolean> FLESH =
            SynchedEntityData.m_135353_(CubeShardEntity.class, EntityDataSerializers.f_135035_);

    public CubeShardEntity(EntityType<? extends CubeShardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true); // we steer a synthetic arc in tick()
    }

    /**
     * The message is not read; the registered shard type is used, exactly as the server-side
     * constructor does.
     */
    public CubeShardEntity(PlayMessages.SpawnEntity msg, Level level) {
        this(ModEntities.CUBE_SHARD.get(), level);
    }

    /**
     * Spawn a ring of shards exploding upward from {@code (x,y,z)}.
     *
     * @param count total shards to spawn
     * @param scale speed multiplier
     */
    public static void burst(ServerLevel sl, double x, double y, double z, int count, double scale) {
        // A null source leaves SOURCE at its air default.
        spawn(sl, x, y, z, count, scale, null);
    }

    /** Burst whose shards carry the given SOURCE block state. */
    public static void burst(ServerLevel sl, double x, double y, double z, int count, double scale, BlockState source) {
        spawn(sl, x, y, z, count, scale, source);
    }

    /** Burst of shards flagged as FLESH. */
    public static void burstFlesh(ServerLevel sl, double x, double y, double z, int count, double scale) {
        spawn(sl, x, y, z, count, scale, null, true);
    }

    private static void spawn(ServerLevel sl, double x, double y, double z, int count, double scale, BlockState source) {
        spawn(sl, x, y, z, count, scale, source, false);
    }

    private static void spawn(ServerLevel sl, double x, double y, double z, int count, double scale,
                              BlockState source, boolean flesh) {
        // The loop would already run zero times here, so this only returns early.
        if (count <= 0) return;
        for (int i = 0; i < count; i++) {
            // The heading is uniform over a full turn. Horizontal speed is (0.35 + r*0.75)*scale,
            // so with scale 1 it lies in [0.35, 1.1).
            double ang = sl.f_46441_.m_188500_() * Math.PI * 2.0;
            // Random horizontal heading, always thrown upward.
            double speed = (0.35 + sl.f_46441_.m_188500_() * 0.75) * scale;
            // The vertical part does not depend on the heading. With scale 1 it lies in [0.7,
            // 1.5), so it is upward for any positive scale.
            Vec3 vel = new Vec3(
                    Math.cos(ang) * speed,
                    (0.7 + sl.f_46441_.m_188500_() * 0.8) * scale,
                    Math.sin(ang) * speed);
            // Scattered start position around the burst point.
            CubeShardEntity shard = new CubeShardEntity(ModEntities.CUBE_SHARD.get(), sl);
            // Offsets are up to 1.5 blocks either side on x and z and 0 to 1.5 above y, so no
            // shard starts below the burst point.
            shard.m_6034_(x + (sl.f_46441_.m_188500_() - 0.5) * 3.0,
                    y + sl.f_46441_.m_188500_() * 1.5,
                    z + (sl.f_46441_.m_188500_() - 0.5) * 3.0);
            shard.m_20256_(vel);
            shard.f_19804_.m_135381_(SIZE, 0.25f + sl.f_46441_.m_188501_() * 0.5f);
            shard.f_19804_.m_135381_(LIFETIME, 35 + sl.f_46441_.m_188503_(20));
            shard.f_19804_.m_135381_(TONE, sl.f_46441_.m_188503_(3));
            // Flesh takes precedence over a source state. An air source is skipped, so SOURCE
            // keeps its default.
            if (flesh) {
                shard.f_19804_.m_135381_(FLESH, true); // flesh shard
            } else if (source != null && !source.m_60795_()) {
                shard.f_19804_.m_135381_(SOURCE, source); // carries the broken block's state
            }
            sl.m_7967_(shard);
        }
    }

    /** The source block state of this shard, or null when unset or air. */
    public BlockState getSourceState() {
        // Reads are wrapped so a failing data entry yields null instead of an exception.
        try {
            BlockState s = this.f_19804_.m_135370_(SOURCE);
            return (s == null || s.m_60795_()) ? null : s;
        } catch (Exception e) { return null; }
    }

    /** True when this shard is flesh rather than a block fragment. */
    public boolean isFlesh() {
        try { return this.f_19804_.m_135370_(FLESH); } catch (Exception e) { return false; }
    }

    /**
     * The fallback values match the defaults registered in m_8097_, so a failed read behaves like
     * a fresh shard.
     */
    public float getSize()      { try { return this.f_19804_.m_135370_(SIZE); } catch (Exception e) { return 0.4f; } }
    public int   getLifetime()  { try { return this.f_19804_.m_135370_(LIFETIME); } catch (Exception e) { return 40; } }
    public int   getTone()      { try { return this.f_19804_.m_135370_(TONE); } catch (Exception e) { return 0; } }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_20242_(true);
        // Client branch: it runs the same motion step locally but returns before the age check, so
        // the client never discards the shard itself.
        if (this.m_9236_().m_5776_()) {
            Vec3 m = this.m_20184_();
            // Mirror server’s arc so client interpolation is silky.
            this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_() + m.f_82480_, this.m_20189_() + m.f_82481_);
            // Horizontal speed keeps 98% per tick and vertical speed drops by 0.045. For example,
            // a vertical 1.0 becomes 0.955, then 0.91, and turns negative after 23 ticks.
            this.m_20334_(m.f_82479_ * 0.98, m.f_82480_ - 0.045, m.f_82481_ * 0.98);
            return;
        }
        // Light gravity so the burst arcs outward and falls; no collision so it
        // never gets stuck or damages anything.
        Vec3 m = this.m_20184_();
        // Position moves by the velocity before damping, so the first step uses the spawn velocity
        // unchanged.
        this.m_6034_(this.m_20185_() + m.f_82479_, this.m_20186_() + m.f_82480_, this.m_20189_() + m.f_82481_);
        this.m_20334_(m.f_82479_ * 0.98, m.f_82480_ - 0.045, m.f_82481_ * 0.98);
        // The comparison is >=, so with lifetime 40 the shard is removed on the tick its age
        // reaches 40.
        if (this.f_19797_ >= this.getLifetime()) this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        // These defaults are what the getter fallbacks mirror; SOURCE starts as air so "no source"
        // needs no null.
        this.f_19804_.m_135372_(SIZE, 0.4f);
        this.f_19804_.m_135372_(LIFETIME, 40);
        this.f_19804_.m_135372_(TONE, 0);
        this.f_19804_.m_135372_(SOURCE, Blocks.f_50016_.m_49966_());
        this.f_19804_.m_135372_(FLESH, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Any exception while reading is swallowed, and keys after the failing one are left at
        // their current values.
        try {
            // Each key is optional; a missing key keeps the current synced value.
            if (tag.m_128441_("Source")) this.f_19804_.m_135381_(SOURCE,
                    NbtUtils.m_247651_(
                            BuiltInRegistries.f_256975_.m_255303_(),
                            tag.m_128469_("Source")));
            if (tag.m_128441_("Flesh")) this.f_19804_.m_135381_(FLESH, tag.m_128471_("Flesh"));
            if (tag.m_128441_("Size")) this.f_19804_.m_135381_(SIZE, tag.m_128457_("Size"));
            if (tag.m_128441_("Life")) this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Life"));
        } catch (Exception ignored) {}
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        try {
            // Source is written even when it is air, and loading reads it back the same way.
            tag.m_128365_("Source", NbtUtils.m_129202_(this.f_19804_.m_135370_(SOURCE)));
            tag.m_128379_("Flesh", this.f_19804_.m_135370_(FLESH));
            tag.m_128350_("Size", this.f_19804_.m_135370_(SIZE));
            tag.m_128405_("Life", this.f_19804_.m_135370_(LIFETIME));
        } catch (Exception ignored) {}
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet, which pairs with the constructor that takes a
        // PlayMessages.SpawnEntity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * A fixed cube reaching 2 blocks each way from the shard, regardless of its size.
     */
    @Override public AABB m_6921_() {
        return new AABB(this.m_20185_() - 2, this.m_20186_() - 2, this.m_20189_() - 2,
                this.m_20185_() + 2, this.m_20186_() + 2, this.m_20189_() + 2);
    }
    /**
     * All three overrides return false unconditionally, so the damage call has no effect on the
     * shard.
     */
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
