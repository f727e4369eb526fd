/*
 * Server-driven darkness well that moves through three phases, keyed by its tick age. It grows
 * from a small radius to maxRadius over gatherTicks, then stays at full radius for holdTicks while
 * dragging nearby living entities and hitting them every 8 ticks. It then hits everyone in a wider
 * box once and shrinks to zero over implodeTicks before removing itself. For the first anchorTicks
 * ticks it is pinned to DaburaLightUtil.palms of its owner. Radius, phase, spin and peak radius
 * are synced data read through the accessors, and the client tick does nothing beyond the
 * inherited update. A preview instance only eases its radius up, never pulls or hits, and is not
 * saved.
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Darkness well. It rides the caster's palms for a few ticks, GATHERS from a
 * small core to full radius, then HOLDS while dragging and biting everything
 * inside, and finally IMPLODES with one heavy hit on everyone nearby.
 */
public class DaburaDarknessEntity extends Entity {

    // Lifecycle phases (server-driven, synced so the client renderer knows).
    public static final int PHASE_GATHER = 0;
    /**
     * Phases only advance, 0 to 1 to 2, and are compared with == in the tick.
     */
    public static final int PHASE_HOLD = 1;
    public static final int PHASE_IMPLODE = 2;

    /**
     * Rewritten every server tick while growing or shrinking; pull uses it as its reach.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS =
            SynchedEntityData.m_135353_(DaburaDarknessEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(DaburaDarknessEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Spin grows by 22 per server tick with no wrap. Pull flips the swirl sign at 180, which is
     * reached on the 9th tick (198), so after that the swirl keeps one direction.
     */
    private static final EntityDataAccessor<Float> DATA_SPIN =
            SynchedEntityData.m_135353_(DaburaDarknessEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Peak radius for readers of maxRadiusHint; it is clamped to at least 0.5 whenever it is set
     * here.
     */
    private static final EntityDataAccessor<Float> DATA_PEAK =
            SynchedEntityData.m_135353_(DaburaDarknessEntity.class, EntityDataSerializers.f_135029_);

    /**
     * ownerUUID, damage, holdTicks, maxRadius, imploded, phase and age are saved; a preview is not
     * saved. The other timings and the anchor state revert to the field defaults after a reload.
     */
    private UUID ownerUUID;
    // Cached owner; looked up again by UUID when missing or dead.
    private transient LivingEntity resolvedOwner;
    // Server-only: true while the orb rides the caster's palms.
    private transient boolean anchored = true;
    /**
     * Read only by the tick's anchor check. It is not saved, so after a reload it returns to 12.
     */
    private transient int anchorTicks = 12;
    /**
     * Per-bite damage in pull; the implosion uses 2.2 times this, scaled by distance.
     */
    private float damage = 8f;
    /**
     * The switch to HOLD happens only on the tick where age equals this exactly.
     */
    private int gatherTicks = 12;
    private int holdTicks = 40;
    private int implodeTicks = 8;
    private float maxRadius = 6f;
    /**
     * Keeps the one-shot implosion hit to a single run even though the IMPLODE branch runs on
     * every tick. It is saved so a reload does not repeat the hit.
     */
    private boolean imploded = false;

    // Preview mode: grows to full radius without gather/implode phases and never bites.
    private transient boolean preview = false;
    /**
     * The flag is checked each tick, so setting it takes effect from the next tick on.
     */
    public void setPreview(boolean p) { this.preview = p; }

    public DaburaDarknessEntity(EntityType<? extends DaburaDarknessEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public DaburaDarknessEntity(PlayMessages.SpawnEntity msg, Level level) {
        this(ModEntities.DABURA_DARKNESS.get(), level);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 0.6f);
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_GATHER);
        this.f_19804_.m_135372_(DATA_SPIN, 0f);
        this.f_19804_.m_135372_(DATA_PEAK, 6f);
    }

    public static DaburaDarknessEntity spawn(ServerLevel level, LivingEntity owner, Vec3 pos,
                                             float damage, float maxRadius, int holdTicks) {
        // Uses the default anchor time of 12 ticks.
        return spawn(level, owner, pos, damage, maxRadius, holdTicks, 12);
    }

    public static DaburaDarknessEntity spawn(ServerLevel level, LivingEntity owner, Vec3 pos,
                                             float damage, float maxRadius, int holdTicks, int anchorTicks) {
        DaburaDarknessEntity e = new DaburaDarknessEntity(ModEntities.DABURA_DARKNESS.get(), level);
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.ownerUUID = owner.m_20148_();
        e.resolvedOwner = owner;
        e.damage = damage;
        e.maxRadius = maxRadius;
        e.holdTicks = holdTicks;
        // Negative anchor times become 0, which leaves the well unanchored from the start.
        e.anchorTicks = Math.max(0, anchorTicks);
        e.anchored = e.anchorTicks > 0;
        e.m_20088_().m_135381_(DATA_PEAK, Math.max(0.5f, maxRadius));
        e.m_20088_().m_135381_(DATA_RADIUS, 0.6f);
        e.m_20088_().m_135381_(DATA_PHASE, PHASE_GATHER);
        level.m_7967_(e);
        return e;
    }

    private LivingEntity resolveOwner(ServerLevel sl) {
        // The cached owner is kept only while m_6084_ holds. Otherwise a UUID lookup replaces it
        // when it finds a living entity; if not, the previous cached value is returned as is.
        if (resolvedOwner != null && resolvedOwner.m_6084_()) return resolvedOwner;
        if (ownerUUID != null) {
            Entity en = sl.m_8791_(ownerUUID);
            if (en instanceof LivingEntity le) resolvedOwner = le;
        }
        return resolvedOwner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Phase changes, motion, damage and removal all run on the server; clients only see the
        // synced data.
        if (this.m_9236_().m_5776_()) return;
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        LivingEntity owner = resolveOwner(sl);
        // The phase is read before this tick's changes, so a switch made below takes effect in the
        // next tick's branch.
        int phase = m_20088_().m_135370_(DATA_PHASE);
        m_20088_().m_135381_(DATA_SPIN, m_20088_().m_135370_(DATA_SPIN) + 22f);

        // Ride the caster's palms for the first anchorTicks ticks.
        if (anchored && this.f_19797_ > anchorTicks) anchored = false;
        // Anchoring ends once age exceeds anchorTicks, so with 12 it rides for ages 0 through 12.
        // Velocity is zeroed so the well does not drift from the palm point.
        if (anchored && phase != PHASE_IMPLODE && owner != null && owner.m_6084_()) {
            Vec3 palms = DaburaLightUtil.palms(owner);
            this.m_20256_(Vec3.f_82478_);
            this.m_6034_(palms.f_82479_, palms.f_82480_, palms.f_82481_);
        }

        if (preview) {
            // Preview bubble: eases to full radius over 12 ticks, no
            // gather/implode, and it does NOT bite.
            float t = Math.min(1f, this.f_19797_ / 12f);
            // Ease-out 1-(1-t)^2: at age 6, t=0.5 gives 0.75 of maxRadius. The 0.45 floor gives a
            // visible size at age 0.
            float eased = 1f - (1f - t) * (1f - t);
            m_20088_().m_135381_(DATA_RADIUS, Math.max(0.45f, eased * maxRadius));
            // Keeps the phase at GATHER so it never advances, and returns before any pull.
            m_20088_().m_135381_(DATA_PHASE, PHASE_GATHER);
            return;
        }

        if (phase == PHASE_GATHER) {
            // Same ease-out over gatherTicks with a 0.5 floor; Math.max(1, ...) guards a zero
            // divisor. With 12 ticks and radius 6, age 3 gives t=0.25 and radius 2.625.
            float t = Math.min(1f, (float) this.f_19797_ / Math.max(1, gatherTicks));
            float eased = 1f - (1f - t) * (1f - t);
            m_20088_().m_135381_(DATA_RADIUS, Math.max(0.5f, eased * maxRadius));
            // Pull runs on this same tick and rereads the phase, so it already bites at the full
            // HOLD weight.
            if (this.f_19797_ == gatherTicks) {
                m_20088_().m_135381_(DATA_PHASE, PHASE_HOLD);
                m_20088_().m_135381_(DATA_RADIUS, maxRadius);
                // The well just formed.
                DaburaLightUtil.playReversal(
                        sl, this.m_20185_(), this.m_20186_(), this.m_20189_());
            }
        } else if (phase == PHASE_HOLD) {
            m_20088_().m_135381_(DATA_RADIUS, maxRadius);
            // Motes appear every 8 ticks of age, on the same ticks as the bites in pull.
            if (this.f_19797_ % 8 == 0) {
                DaburaLightUtil.darkMotes(
                        sl, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, maxRadius * 0.5f);
            }
            // With gather 12 and hold 40, this fires at age 53. Pull still runs this tick because
            // the local phase is HOLD, but it rereads IMPLODE and uses the 0.55 weight.
            if (this.f_19797_ > gatherTicks + holdTicks) {
                m_20088_().m_135381_(DATA_PHASE, PHASE_IMPLODE);
                DaburaLightUtil.playReversal(
                        sl, this.m_20185_(), this.m_20186_(), this.m_20189_());
            }
        } else if (phase == PHASE_IMPLODE) {
            // The implosion hit happens on the first IMPLODE tick only.
            if (!imploded) {
                imploded = true;
                implode(sl, owner);
            }
            // Shrink is timed from gatherTicks+holdTicks. With 12, 40 and 8, age 53 gives t=1/8
            // and 7/8 of maxRadius, and age 60 reaches t=1 and removes the well.
            float t = Math.min(1f, (float) (this.f_19797_ - gatherTicks - holdTicks) / Math.max(1, implodeTicks));
            m_20088_().m_135381_(DATA_RADIUS, Math.max(0f, maxRadius * (1f - t)));
            if (t >= 1f) this.m_146870_();
            // Returning here skips pull for the whole implosion.
            return;
        }

        if (phase != PHASE_IMPLODE) pull(sl, owner);
    }

    /** Drag + bite everyone in the well while it is on-field. */
    private void pull(ServerLevel sl, LivingEntity owner) {
        float r = m_20088_().m_135370_(DATA_RADIUS);
        // With maxRadius 6 and gatherTicks 12, only age 0 is skipped (radius 0.5), since age 1
        // already gives about 0.96.
        if (r <= 0.6f) return;
        int phase = m_20088_().m_135370_(DATA_PHASE);
        // Lighter hand during gather (it is still forming), full weight once HELD.
        double bite = (phase == PHASE_HOLD) ? 1.0 : 0.55;
        // This is a cube query, but depth below uses true distance, so corner entities beyond r
        // are still dragged at depth 0.
        AABB box = new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
        List<LivingEntity> found = this.m_9236_().m_6443_(LivingEntity.class, box,
                le -> le.m_6084_() && le != owner && !(owner != null && le.m_7307_(owner)));
        for (LivingEntity le : found) {
            // Players for whom m_7500_ or m_5833_ holds are left untouched.
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            Vec3 to = this.m_20182_().m_82546_(le.m_20182_());
            double d = to.m_82553_();
            // Entities within 0.45 of the centre are neither dragged nor bitten, which also avoids
            // normalizing a near-zero vector.
            if (d < 0.45) continue;
            double depth = 1.0 - Math.min(1.0, d / r);
            Vec3 inward = to.m_82541_();
            // This is the horizontal perpendicular of inward, so swirl adds no vertical motion.
            Vec3 tangent = new Vec3(-inward.f_82481_, 0, inward.f_82479_);
            // At depth 1 pull is 0.75 and swirl 0.40, and at depth 0 they are 0.20 and 0.10.
            // During gather both are multiplied by 0.55.
            double pull = (0.20 + 0.55 * depth) * bite;
            double swirl = (0.10 + 0.30 * depth) * bite;
            Vec3 delta = le.m_20184_()
                    .m_82549_(inward.m_82490_(pull))
                    .m_82549_(tangent.m_82490_(swirl * (m_20088_().m_135370_(DATA_SPIN) >= 180f ? 1.0 : -1.0)));
            // A squared length above 2.25 means a speed above 1.5, which is capped to exactly 1.5
            // in the same direction.
            if (delta.m_82556_() > 2.25) delta = delta.m_82541_().m_82490_(1.5);
            le.m_20256_(delta);
            le.f_19864_ = true;
            // Timing follows the well's age, not each entity, so everyone inside is hit on the
            // same ticks.
            if (this.f_19797_ % 8 == 0) {
                DaburaLightUtil.hit(
                        sl, le, owner != null ? owner : this, damage);
                le.m_7292_(new MobEffectInstance(
                        MobEffects.f_19599_, 40, 2, false, true));
                // A failure adding this effect is swallowed so the loop still reaches later
                // entities.
                try {
                    le.m_7292_(new MobEffectInstance(
                            MobEffects.f_19610_, 30, 0, false, true));
                } catch (Exception ignored) {}
            }
        }
    }

    /** One-time collapse: a heavy hit and a shove on everyone near the well. */
    private void implode(ServerLevel sl, LivingEntity owner) {
        // The implosion reaches 35% past the full radius, for example 8.1 for maxRadius 6.
        float r = maxRadius * 1.35f;
        AABB box = new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
        List<LivingEntity> found = this.m_9236_().m_6443_(LivingEntity.class, box,
                le -> le.m_6084_() && le != owner && !(owner != null && le.m_7307_(owner)));
        for (LivingEntity le : found) {
            if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double d = le.m_20182_().m_82554_(this.m_20182_());
            // Scale falls from 1.0 at the centre to 0.45 at distance r and beyond. For example,
            // d=r/2 gives 0.725, so damage 8 becomes 8*2.2*0.725, about 12.76.
            double scale = 1.0 - Math.min(1.0, d / r) * 0.55;
            DaburaLightUtil.hit(
                    sl, le, owner != null ? owner : this, damage * 2.2f * (float) scale);
            // The shove strength uses the same falloff: 1.15 at the centre and about 0.52 at the
            // edge.
            DaburaLightUtil.shove(le,
                    this.m_20182_(), 1.15 * scale);
            try {
                le.m_7292_(new MobEffectInstance(
                        MobEffects.f_19613_, 40, 1, false, true));
            } catch (Exception ignored) {}
        }
        DaburaLightUtil.darkMotes(
                sl, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, r);
        DaburaLightUtil.impactBurst(
                sl, this.m_20182_(), 0.9, true);
        DaburaLightUtil.playReversal(
                sl, this.m_20185_(), this.m_20186_(), this.m_20189_());
        DaburaLightUtil.play(sl, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11913_, 1.6f, 0.6f);
    }

    // ---------------- accessors ----------------

    public float wellRadius() { return this.m_20088_().m_135370_(DATA_RADIUS); }
    public int phase() { return this.m_20088_().m_135370_(DATA_PHASE); }
    public float spin() { return this.m_20088_().m_135370_(DATA_SPIN); }
    /**
     * Returns at least 0.35, whatever the synced peak holds.
     */
    public float maxRadiusHint() {
        return Math.max(0.35f, this.m_20088_().m_135370_(DATA_PEAK));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Unlike the other keys, Damage and Imploded are read without a presence check.
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
        damage = tag.m_128457_("Damage");
        if (tag.m_128441_("MaxRadius")) {
            maxRadius = tag.m_128457_("MaxRadius");
            m_20088_().m_135381_(DATA_PEAK, Math.max(0.5f, maxRadius));
        }
        if (tag.m_128441_("Hold")) holdTicks = tag.m_128451_("Hold");
        if (tag.m_128441_("Phase")) m_20088_().m_135381_(DATA_PHASE, tag.m_128451_("Phase"));
        // Restoring age keeps the phase timing going from where it stopped, since every threshold
        // is compared against it.
        if (tag.m_128441_("Age")) this.f_19797_ = tag.m_128451_("Age");
        imploded = tag.m_128471_("Imploded");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the UUID is stored; after load, resolveOwner looks the owner up again.
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128350_("Damage", damage);
        tag.m_128350_("MaxRadius", maxRadius);
        tag.m_128405_("Hold", holdTicks);
        tag.m_128405_("Phase", m_20088_().m_135370_(DATA_PHASE));
        tag.m_128405_("Age", this.f_19797_);
        tag.m_128379_("Imploded", imploded);
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    // A preview lives only while its caster's charge finds it by runtime id, so it is not saved.
    @Override public boolean m_142391_() { return !preview && super.m_142391_(); }

    // Culling box grows with the well radius.
    @Override public AABB m_6921_() {
        float r = wellRadius() + 2.5f;
        return new AABB(
                this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }
    /**
     * Both flag overrides return false unconditionally, and the damage call likewise leaves the
     * well untouched.
     */
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
