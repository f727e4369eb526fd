package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PlayMessages;

/**
 * An ice spike rising directly out of the ground. It stays where it is planted, deals no
 * damage, and vanishes after its lifetime (15s).
 *
 * <p>Reuses the ice shard with no spin ({@link UraumeIceShardEntity#getSpinRate()}) and its own
 * grow time ({@link UraumeIceShardEntity#getGrowTicks()}). It overrides the shatter/strike
 * hooks so a spike doesn't pop into shard particles or deal damage.
 */
public class UraumeGroundSpikeEntity extends UraumeIceShardEntity {

    /** Spike lifetime in ticks (15s). */
    public static final int LIFE_TICKS = 300;

    private static final EntityDataAccessor<Float> DATA_SCALE =
            SynchedEntityData.m_135353_(UraumeGroundSpikeEntity.class, EntityDataSerializers.f_135029_);

    /** This spike's age in ticks, counted by its own tick(). */
    private int spikeAge = 0;

    public int getAge() { return spikeAge; }

    public UraumeGroundSpikeEntity(EntityType<? extends UraumeGroundSpikeEntity> type, Level level) {
        super(type, level);
    }

    public UraumeGroundSpikeEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.URAUME_GROUND_SPIKE.get(), world);
    }

    /** Grow an ice spike up out of {@code groundPos} (its base). */
    public static UraumeGroundSpikeEntity grow(ServerLevel level, Vec3 groundPos) {
        return grow(level, groundPos, 1.1f);
    }

    /** As {@link #grow(ServerLevel, Vec3)}, with an explicit model scale. */
    public static UraumeGroundSpikeEntity grow(ServerLevel level, Vec3 groundPos, float scale) {
        UraumeGroundSpikeEntity e = new UraumeGroundSpikeEntity(ModEntities.URAUME_GROUND_SPIKE.get(), level);
        e.m_6034_(groundPos.f_82479_, groundPos.f_82480_, groundPos.f_82481_);
        // Random yaw in [0, 360).
        e.m_146922_((float) (Math.random() * 360.0));
        e.configure(0f, LIFE_TICKS, 0f, 0f, null);
        // Scale is clamped to [0.4, 2.5]; 1.1 is the default used everywhere else.
        e.f_19804_.m_135381_(DATA_SCALE, Math.max(0.4f, Math.min(2.5f, scale)));
        e.m_20334_(0, 0, 0);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_SCALE, 1.1f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A missing GScale falls back to 1.1.
        f_19804_.m_135381_(DATA_SCALE, tag.m_128441_("GScale") ? tag.m_128457_("GScale") : 1.1f);
        spikeAge = tag.m_128451_("GAge");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("GAge", spikeAge);
        try {
            // If reading the scale throws, GScale is left out and loading uses 1.1.
            tag.m_128350_("GScale", f_19804_.m_135370_(DATA_SCALE));
        } catch (Exception ignored) { }
    }

    @Override
    public float getVisualScale() {
        try {
            return f_19804_.m_135370_(DATA_SCALE);
        } catch (Exception e) {
            return 1.1f;
        }
    }

    @Override
    public float getSpinRate() { return 0f; }

    @Override
    public float getGrowTicks() { return 12f; }

    // ── planted behaviour: hang, then vanish - no impact, no damage ──

    @Override
    public void m_8119_() {
        // only the base entity tick, not the shard's, so the spike stays planted at the spawn point
        this.m_6075_();
        // The age advances before the client return, so both sides count it; effects and removal
        // happen only on the server.
        spikeAge++;
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;

        // Age 1 is the first tick only, so the spawn burst and sound play once.
        if (spikeAge == 1) {
            sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.5, m_20189_(), 6, 0.4, 0.6, 0.4, 0.04);
            sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_,
                    SoundSource.PLAYERS, 0.35f, 1.4f);
        }
        // At 300 ticks, which is 15s, the spike puffs and is removed; strike and shatter never run
        // for it.
        if (spikeAge >= LIFE_TICKS) {
            sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.6, 1.0, 0.6, 0.05);
            m_146870_();
            return;
        }
        this.m_20334_(0, 0, 0); // planted: never drifts, falls, or rises
    }

    /** A spike deals no damage. */
    @Override
    protected void strike(ServerLevel sl, LivingEntity target) { }

    /** A spike discards cleanly - no shatter burst. */
    @Override
    protected void shatter(ServerLevel sl, boolean impact) { }
}
