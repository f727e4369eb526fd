/*
 * Runs a tower of light on the server through a fixed timeline driven by its own age counter, and
 * mirrors its state to clients through synced data. spawn clamps the inputs and stores the final
 * height and seed. Each server update then advances age, derives height and phase from it, and
 * batters the base through crushBase. It also fires a one-off burst at full rise and despawns once
 * the fade ends. Clients only copy the synced height into prevH/curH for interpolation, both sides
 * rebuild the thin top hitbox from that height, and the renderer reads everything through the
 * public accessors.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;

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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Dabura Lightspeed — Star Rage: <b>Light Tower</b>.
 *
 * <p>A tower of light that rises from the ground, batters anyone around its
 * base, holds, then fades and despawns.
 *
 * <p>Timeline (server): a fast snap up to the start height within BUILD_TICKS,
 * a smooth rise until tick RISE_TICKS, a hold of HOLD_TICKS, then a fade of
 * FADE_TICKS. Height, phase and fade are synced for the renderer.
 */
public class DaburaLightTowerEntity extends Entity {

    /**
     * Timeline bounds in ages counted from 1. The snap covers ages 1–5 and the rise ends at 40.
     * The hold runs to 70 and the fade to 84, when the tower despawns.
     */
    public static final int BUILD_TICKS = 5;
    public static final int RISE_TICKS  = 40;
    public static final int HOLD_TICKS  = 30;
    public static final int FADE_TICKS  = 14;

    /**
     * Values stored in DATA_PHASE: rise for ages 1–40, hold for 41–70, fade from 71 on.
     */
    public static final int PHASE_RISE = 0;
    public static final int PHASE_HOLD = 1;
    public static final int PHASE_FADE = 2;

    /** Half-width of the crush zone around the base. */
    public static final float BASE_RADIUS = 2.6F;
    /** Half-width of the hitbox around the tower's top. */
    public static final float TOP_RADIUS  = 0.9F;

    /**
     * Synced state: the current height, the final height, a seed passed through to the renderer,
     * the fade alpha going from 1 to 0, and the phase.
     */
    private static final EntityDataAccessor<Float>   DATA_HEIGHT =
            SynchedEntityData.m_135353_(DaburaLightTowerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_MAX    =
            SynchedEntityData.m_135353_(DaburaLightTowerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_SEED   =
            SynchedEntityData.m_135353_(DaburaLightTowerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float>   DATA_FADE   =
            SynchedEntityData.m_135353_(DaburaLightTowerEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_PHASE  =
            SynchedEntityData.m_135353_(DaburaLightTowerEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The owner is kept as a UUID, which is the only saved field, and as a cached reference that
     * resolveOwner refreshes from the UUID.
     */
    private UUID ownerUUID;
    private transient LivingEntity resolvedOwner;
    /**
     * Defaults hold until spawn overwrites them with clamped values.
     */
    private float startHeight = 2.0F;
    private float damage = 8.0F;

    /**
     * Each side counts its own age, but only the server's count drives height, phase and hits.
     */
    private int age = 0;
    // Server-derived height with the last two values carried for client interp.
    private float prevH = 0F, curH = 0F;

    /** Render-side cache, filled by the renderer. */
    public transient Object rodCache;
    /**
     * Starts at -1, below any maximum spawn can store, since that maximum is at least 1.5.
     */
    public transient float  rodCacheMax = -1F;

    public DaburaLightTowerEntity(EntityType<? extends DaburaLightTowerEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
    }

    /** Forge spawn-packet ctor. */
    public DaburaLightTowerEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.DABURA_LIGHT_TOWER.get(), world);
    }

    @Override
    protected void m_8097_() {
        // Defaults: height 0, max 12, seed 1, fully opaque, rise phase.
        this.f_19804_.m_135372_(DATA_HEIGHT, 0F);
        this.f_19804_.m_135372_(DATA_MAX, 12F);
        this.f_19804_.m_135372_(DATA_SEED, 1);
        this.f_19804_.m_135372_(DATA_FADE, 1F);
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_RISE);
    }

    /** Spawn a tower at {@code pos} owned by {@code owner}. */
    public static DaburaLightTowerEntity spawn(ServerLevel level, LivingEntity owner, Vec3 pos,
                                               float startHeight, float maxHeight, int seed, float damage) {
        DaburaLightTowerEntity tower = new DaburaLightTowerEntity(ModEntities.DABURA_LIGHT_TOWER.get(), level);
        tower.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        tower.ownerUUID = owner.m_20148_();
        tower.resolvedOwner = owner;
        // Example: startHeight 0.2 with maxHeight 1 becomes 0.5 and 1.5, so the rise always climbs
        // at least one block past the start height.
        tower.startHeight = Math.max(0.5F, startHeight);
        tower.damage = Math.max(0F, damage);
        float max = Math.max(tower.startHeight + 1.0F, maxHeight);
        tower.m_20088_().m_135381_(DATA_MAX, max);
        tower.m_20088_().m_135381_(DATA_SEED, seed);
        // Height is written before the tower joins the level, so it starts at ground level.
        tower.m_20088_().m_135381_(DATA_HEIGHT, 0F);
        level.m_7967_(tower);
        return tower;
    }

    private LivingEntity resolveOwner(ServerLevel sl) {
        // Returns the cached owner while it passes m_6084_, otherwise looks the UUID up in the
        // level and caches a LivingEntity match. If the lookup finds nothing living, whatever was
        // cached is returned, which may be null.
        if (resolvedOwner != null && resolvedOwner.m_6084_()) return resolvedOwner;
        if (ownerUUID != null) {
            var e = sl.m_8791_(ownerUUID);
            if (e instanceof LivingEntity le) resolvedOwner = le;
        }
        return resolvedOwner;
    }

    /** Smoothstep ease for the rise curve. */
    private static float smooth(float t) {
        t = Math.max(0F, Math.min(1F, t));
        // Smoothstep: 0.5 maps to 0.5 and 0.25 maps to about 0.156. The slope is zero at both
        // ends, so the rise starts and stops gently.
        return t * t * (3F - 2F * t);
    }

    private float heightAt(int age, float max) {
        // With startHeight 2 and max 12: age 1 gives 0.72, age 5 gives exactly 2, and midway
        // through the rise (age 22.5) gives 7. The two pieces meet at startHeight, so the height
        // has no jump at age 5.
        if (age <= BUILD_TICKS) {
            // Ease-out: a fast snap up to the start height.
            float t = age / (float) BUILD_TICKS;
            float eased = 1F - (1F - t) * (1F - t);
            return startHeight * eased;
        } else if (age <= RISE_TICKS) {
            float t = (age - BUILD_TICKS) / (float) (RISE_TICKS - BUILD_TICKS);
            return startHeight + (max - startHeight) * smooth(t);
        }
        return max;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Incremented before anything else, so the first update sees age 1 and the snap starts
        // above zero.
        age++;

        SynchedEntityData data = this.m_20088_();

        // The server computes and publishes all state; clients fall to the else branch and only
        // read it.
        if (!this.m_9236_().m_5776_()) {
            if (!(this.m_9236_() instanceof ServerLevel sl)) return;
            float max = data.m_135370_(DATA_MAX);
            float h = heightAt(age, max);
            data.m_135381_(DATA_HEIGHT, h);

            int phase;
            // Because age 40 still counts as rise, the hold starts at 41 and the fade at 71.
            if (age <= RISE_TICKS) phase = PHASE_RISE;
            else if (age <= RISE_TICKS + HOLD_TICKS) phase = PHASE_HOLD;
            else phase = PHASE_FADE;
            data.m_135381_(DATA_PHASE, phase);

            if (phase == PHASE_FADE) {
                // Example: at age 71, t = 1/14 and fade is about 0.93. At age 84, t = 1, so the
                // tower despawns before any further hit or particles.
                float t = ((age - (RISE_TICKS + HOLD_TICKS))) / (float) FADE_TICKS;
                data.m_135381_(DATA_FADE, Math.max(0F, 1F - t));
                if (t >= 1F) {
                    this.m_146870_();
                    return;
                }
            }

            // Batter the base every 6 ticks while the tower rises and holds.
            LivingEntity owner = resolveOwner(sl);
            // Hits land at age 2 and then every multiple of 6 up to 66, which is 12 hits in all,
            // each for a quarter of damage. Age 2 gives an early hit before the first multiple of
            // 6.
            if (age <= RISE_TICKS + HOLD_TICKS && (age % 6 == 0 || age == 2)) {
                crushBase(sl, owner, h);
            }
            // Solidify moment + a burst once the tower has fully risen.
            if (age == RISE_TICKS) {
                // At age 40 the height equals max, so the effect plays at the tower's top.
                DaburaLightUtil.playSolidify(sl, m_20185_(), m_20186_() + h, m_20189_());
                if (owner != null) {
                    // Final burst hits anyone around the tower.
                    DaburaLightUtil.areaHit(sl, owner,
                            new Vec3(m_20185_(), m_20186_() + 1.0, m_20189_()),
                            4.6F, damage * 1.2F, 0.4);
                }
            }
            // Motes are placed at the current top every third age.
            if (age % 3 == 0) {
                DaburaLightUtil.lightMotes(sl, m_20185_(), m_20186_() + h, m_20189_(), 2, 0.9);
            }
        } else {
            // Keeps the last two synced heights so renderHeight can interpolate between updates.
            prevH = curH;
            curH = data.m_135370_(DATA_HEIGHT);
        }

        // Runs on both sides, after the server has written the new height, so the hitbox follows
        // the visible top.
        syncBoundingBox();
    }

    /** Damage, slow and mark anyone in the lower column. */
    private void crushBase(ServerLevel sl, LivingEntity owner, float h) {
        // The box stays low: at least 1.5 tall, and never above startHeight + 1. Example:
        // startHeight 2 caps reach at 3 even when the tower is at 12, while at age 2 (height 1.28)
        // the floor of 1.5 applies.
        float reach = Math.max(1.5F, Math.min(h, startHeight + 1.0F));
        AABB box = new AABB(
                m_20185_() - BASE_RADIUS, m_20186_(), m_20189_() - BASE_RADIUS,
                m_20185_() + BASE_RADIUS, m_20186_() + reach, m_20189_() + BASE_RADIUS);
        // Without a resolved owner, any entity passing m_6084_ is hit; with one,
        // DaburaLightUtil.isValidVictim decides.
        List<LivingEntity> found = sl.m_6443_(LivingEntity.class, box, le -> {
            if (owner == null) return le.m_6084_();
            return DaburaLightUtil.isValidVictim(owner, le);
        });
        for (LivingEntity victim : found) {
            // The hit is credited to the owner when there is one, otherwise to the tower itself.
            DaburaLightUtil.hit(sl, victim, owner != null ? owner : this, damage * 0.25F);
            // Nearly halt their motion.
            victim.m_20256_(victim.m_20184_().m_82542_(0.1, 0.1, 0.1));
            victim.f_19864_ = true;
            // Slowness at amplifier 5 and glowing, each for 20 ticks. A failure while applying
            // either effect is swallowed, so the loop moves on to the next victim.
            try {
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 5, false, true)); // SLOWNESS
                victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 20, 0, false, false)); // GLOWING
            } catch (Exception ignored) {}
        }
    }

    /** Keep the hitbox as a thin slab at the tower's current top. */
    private void syncBoundingBox() {
        // The slab is 0.9 out from the centre on each side and 0.6 tall, with its upper face at
        // the synced height.
        float top = this.m_20088_().m_135370_(DATA_HEIGHT);
        // The slab is 0.6 tall and ends at the top, so at height 0 it dips below the base.
        float r = TOP_RADIUS;
        this.m_20011_(new AABB(
                m_20185_() - r, m_20186_() + top - 0.6, m_20189_() - r,
                m_20185_() + r, m_20186_() + top, m_20189_() + r));
    }

    @Override
    public boolean m_5829_() {
        // The phase is synced, so server and client agree on when the tower is solid.
        return this.m_20088_().m_135370_(DATA_PHASE) == PHASE_HOLD; // solid only while holding
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    // -------- Synced accessors for the renderer --------

    public float currentHeight() { return this.m_20088_().m_135370_(DATA_HEIGHT); }
    public float renderHeight(float partialTicks) {
        // Example: prevH 4, curH 6 and partialTicks 0.25 give 4.5.
        return prevH + (curH - prevH) * partialTicks;
    }
    public float maxHeight()     { return this.m_20088_().m_135370_(DATA_MAX); }
    public int   seed()          { return this.m_20088_().m_135370_(DATA_SEED); }
    public float fade()          { return this.m_20088_().m_135370_(DATA_FADE); }
    public int   phase()         { return this.m_20088_().m_135370_(DATA_PHASE); }

    @Override
    public AABB m_6921_() {
        // Covers 5.6 around the centre, from one block below the base to two above the final
        // height, so the whole rise stays in view.
        float r = BASE_RADIUS + 3F;
        float h = this.m_20088_().m_135370_(DATA_MAX) + 2F;
        return new AABB(m_20185_() - r, m_20186_() - 1, m_20189_() - r,
                        m_20185_() + r, m_20186_() + h, m_20189_() + r);
    }

    // -------- Save/load --------

    @Override
    public void m_7378_(CompoundTag tag) {
        // Only the owner UUID is read back under "Owner"; the cached owner is found again through
        // resolveOwner.
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * m_6469_ returns false for every source and amount.
     */
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
