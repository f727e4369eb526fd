package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Shatter technique — a single flying block shard. It carries its own BlockState,
 * flies outward along its launch velocity for {@link #OUT_TICKS}, then moves back
 * toward its home position and places its block there again (if that spot is air)
 * shortly before it expires or whenever it is removed.
 */
public class ShatterShardEntity extends Entity {

    /** Outbound flight duration (ticks). */
    public static final int OUT_TICKS = 9;
    /** Total lifetime (ticks). */
    public static final int LIFE      = 20;

    private static final EntityDataAccessor<BlockState> DATA_BLOCK =
        SynchedEntityData.m_135353_(ShatterShardEntity.class, EntityDataSerializers.f_135034_);
    // Render scale of the shard; decays toward the end of its lifetime.
    private static final EntityDataAccessor<Float>      DATA_SCALE =
        SynchedEntityData.m_135353_(ShatterShardEntity.class, EntityDataSerializers.f_135029_);

    /** Position the block is restored to; never synced. */
    private BlockPos homePos;

    public ShatterShardEntity(EntityType<? extends ShatterShardEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public ShatterShardEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.SHATTER_SHARD.get(), world);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_BLOCK, Blocks.f_50069_.m_49966_());
        this.f_19804_.m_135372_(DATA_SCALE, 0.7f);
    }

    public BlockState getBlockState() { return this.f_19804_.m_135370_(DATA_BLOCK); }

    public void setBlockState(BlockState s) { this.f_19804_.m_135381_(DATA_BLOCK, s); }

    public float getShardScale() { return this.f_19804_.m_135370_(DATA_SCALE); }

    public void setShardScale(float s) { this.f_19804_.m_135381_(DATA_SCALE, s); }

    public void setHome(BlockPos pos) { this.homePos = pos; }

    public BlockPos getHome() { return homePos; }

    /** Kick off the outbound flight with an absolute velocity + scale. */
    public void launch(double vx, double vy, double vz, float scale) {
        this.m_20334_(vx, vy, vz);
        setShardScale(scale);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Reapplied every tick on both sides, before the client return.
        this.f_19794_ = true;
        if (m_9236_().m_5776_()) return;

        int age = this.f_19797_;

        // The OUT phase covers ages 0–8. Position is advanced by hand from the velocity, then the
        // velocity is damped: a vertical 0.5 becomes 0.5 × 0.95 − 0.03 = 0.445.
        if (age < OUT_TICKS) {
            // OUT: flight with light drag and a small downward pull.
            Vec3 m = this.m_20184_();
            this.m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
            this.m_20334_(m.f_82479_ * 0.95, m.f_82480_ * 0.95 - 0.03, m.f_82481_ * 0.95);
        } else if (homePos != null) {
            // RETURN: move 45% of the remaining way to the home block's center each tick.
            Vec3 home = Vec3.m_82512_(homePos);
            // The remaining distance shrinks to 55% each tick. Over the eleven return ticks from
            // age 9 to 19, that leaves about 0.55^11 ≈ 0.0014 of the gap.
            Vec3 tgt  = this.m_20182_().m_165921_(home, 0.45);
            this.m_6034_(tgt.f_82479_, tgt.f_82480_, tgt.f_82481_);
            // Put the block back one tick before the shard expires.
            if (age >= LIFE - 1) {
                // Runs on every tick from LIFE − 1 onward. The air check in restoreHome keeps a
                // later call, such as the one on removal, from placing the block twice.
                restoreHome();
            }
        } else {
            // No home — just coast to a stop and self-destruct.
            Vec3 m = this.m_20184_();
            this.m_6034_(m_20185_() + m.f_82479_, m_20186_() + m.f_82480_, m_20189_() + m.f_82481_);
            this.m_20256_(m.m_82490_(0.9));
        }

        // Scale decay only near the end of the shard's lifetime.
        if (age >= OUT_TICKS + 6) {
            // From age 15 the scale is multiplied by 0.82 each tick, with a floor of 0.05. A 0.7
            // shard drops to about 0.7 × 0.82^6 ≈ 0.21 over ages 15–20.
            setShardScale(Math.max(0.05f, getShardScale() * 0.82f));
        }
        // Removed at age 20; removal then calls restoreHome once more.
        if (age >= LIFE) this.m_146870_();
    }

    /** Reinstate the block at its home position if that spot is air. Server-side only. */
    private void restoreHome() {
        Level lvl = this.m_9236_();
        if (!(lvl instanceof ServerLevel sl)) return;
        if (homePos == null) return;
        try {
            // The block is placed only where the spot is currently air, so anything placed there
            // in the meantime is kept. Any exception is swallowed.
            if (sl.m_46749_(homePos) && sl.m_8055_(homePos).m_60795_()) {
                sl.m_7731_(homePos, getBlockState(), 3);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Restoring on removal covers shards removed early, before the LIFE − 1 restore has run.
        if (!this.m_9236_().m_5776_()) restoreHome();
        super.m_142687_(reason);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // A missing or unreadable "Block" tag leaves the default block state from m_8097_ in
        // place.
        try { setBlockState(NbtUtils.m_247651_(
            BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("Block"))); }
        catch (Exception ignored) {}
        // Scale and Home are read only when present. A shard saved without a home keeps homePos
        // null and coasts instead of returning.
        if (tag.m_128441_("Scale")) setShardScale(tag.m_128457_("Scale"));
        if (tag.m_128441_("Home")) homePos = BlockPos.m_122022_(tag.m_128454_("Home"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        try { tag.m_128365_("Block", NbtUtils.m_129202_(getBlockState())); } catch (Exception ignored) {}
        tag.m_128350_("Scale", getShardScale());
        if (homePos != null) tag.m_128356_("Home", homePos.m_121878_());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
