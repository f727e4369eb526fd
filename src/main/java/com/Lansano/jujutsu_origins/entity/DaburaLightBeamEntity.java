/*
 * Runs a light beam that either travels and strikes or stands still as decoration. The
 * spawnProjectile and spawnVisual overloads each build an instance, set its synced data and
 * lifetime, and add it to the level. m_8119_ does its work only when the level is a ServerLevel:
 * it updates the fade, grows the trail, and for a moving beam sweeps the segment to its next
 * position for hits before moving and calling carve. Hits go through DaburaLightUtil and are
 * recorded in struck, so each entity is handled at most once per beam. m_7380_ and m_7378_ store
 * and restore the settings under matching tag keys.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Light beam entity. {@link #spawnProjectile} fires a moving beam that hits
 * entities along its path and carves blocks; {@link #spawnVisual} places a
 * stationary beam that only emits particles.
 *
 * <p>A heavy beam (width at least 1.0) brakes after about {@link #HEAVY_RANGE}
 * blocks; a thinner one ends after about {@link #NEEDLE_RANGE} blocks or
 * sooner for short trails.
 */
public class DaburaLightBeamEntity extends Entity {
    /**
     * Lifetime in ticks, compared against the age counter f_19797_; when the age passes it, the
     * beam is removed.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_WIDTH =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_LENGTH =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Brightness from 1 down to 0, recomputed every server update from the age and DATA_LIFE.
     */
    private static final EntityDataAccessor<Float> DATA_FADE =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Counts every entity struck, whether it was erased, damaged, or non-living and left
     * untouched.
     */
    private static final EntityDataAccessor<Integer> DATA_HITS =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STYLE =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135028_);
    /**
     * 1 marks a stationary visual beam, which skips movement, hits and carving.
     */
    private static final EntityDataAccessor<Integer> DATA_PASSIVE =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135028_);
    /**
     * 1 only for beams from spawnProjectile; it enables the trail-growth easing.
     */
    private static final EntityDataAccessor<Integer> DATA_MOVING =
            SynchedEntityData.m_135353_(DaburaLightBeamEntity.class, EntityDataSerializers.f_135028_);

    public static final int STYLE_LIGHT = 0;
    public static final int STYLE_MALICE = 1;

    /**
     * Owner identity that is saved and restored; resolvedOwner is just a cached lookup of it.
     */
    private UUID ownerUUID;
    private transient LivingEntity resolvedOwner;
    /**
     * Defaults are overwritten by both spawn paths: the projectile path clamps damage to at least
     * 0, and the visual path sets it to 0.
     */
    private float damage = 10F;
    private float speed = 3.0F;

    /** Trail length the beam grows to over {@link #GROW_TICKS} ticks. */
    private float targetLength = 4.0F;
    private static final int GROW_TICKS = 3;
    private static final float NEEDLE_RANGE = 48.0F; // thin beam stops here
    private static final float HEAVY_RANGE = 88.0F;  // heavy beam stops here
    /**
     * Ticks the beam lives, as worked out in spawnProjectile; it is copied into DATA_LIFE as an
     * int.
     */
    private float maxLife = 40.0F;
    /**
     * Tick after which a heavy beam stops moving; 0 means there is no braking phase.
     */
    private float travelTicks = 0.0F;
    private boolean eraseTouched = false;
    /**
     * UUIDs already hit; checked before any hit, so a slow beam that overlaps an entity over
     * several ticks affects it once.
     */
    private final Set<UUID> struck = new HashSet<>();

    public DaburaLightBeamEntity(EntityType<? extends DaburaLightBeamEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * The packet is not read; the beam is rebuilt from the registered type, and its synced values
     * come from the data entries.
     */
    public DaburaLightBeamEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.DABURA_LIGHT_BEAM.get(), world);
    }

    @Override
    protected void m_8097_() {
        // Defaults only; both spawn paths overwrite every entry they rely on before adding the
        // entity.
        this.f_19804_.m_135372_(DATA_LIFE, 12);
        this.f_19804_.m_135372_(DATA_WIDTH, 0.45F);
        this.f_19804_.m_135372_(DATA_LENGTH, 2.4F);
        this.f_19804_.m_135372_(DATA_FADE, 0.0F);
        this.f_19804_.m_135372_(DATA_HITS, 0);
        this.f_19804_.m_135372_(DATA_STYLE, STYLE_LIGHT);
        this.f_19804_.m_135372_(DATA_PASSIVE, 0);
        this.f_19804_.m_135372_(DATA_MOVING, 0);
    }

    /** Fires a moving beam that deals no damage and erases nothing. */
    public static DaburaLightBeamEntity spawnProjectile(ServerLevel level, LivingEntity owner, Vec3 muzzle,
                                                        Vec3 dir, float speed, float width, float trail, int style) {
        return spawnProjectile(level, owner, muzzle, dir, speed, width, trail, style, 0F, false);
    }

    /**
     * @param speed  blocks/tick. A heavy beam (width ≥ 1.0) brakes after
     *               {@link #HEAVY_RANGE}; a thinner one ends after at most
     *               {@link #NEEDLE_RANGE}.
     * @param damage damage dealt to each living entity hit.
     * @param erase  if true, each entity touched is <i>erased</i> outright
     *               ({@link DaburaLightUtil#erase}) instead of being damaged.
     */
    public static DaburaLightBeamEntity spawnProjectile(ServerLevel level, LivingEntity owner, Vec3 muzzle,
                                                        Vec3 dir, float speed, float width, float trail, int style,
                                                        float damage, boolean erase) {
        DaburaLightBeamEntity e = new DaburaLightBeamEntity(ModEntities.DABURA_LIGHT_BEAM.get(), level);
        // Normalised so velocity is exactly speed per tick whatever the length of dir.
        Vec3 n = dir.m_82541_();
        // Placed at the muzzle; it moves forward from there each tick.
        e.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
        e.ownerUUID = owner.m_20148_();
        e.resolvedOwner = owner;
        e.damage = Math.max(0F, damage);
        // The 0.4 floor bounds lifetimes: a heavy beam at that speed needs ceil(88 / 0.4) = 220
        // travel ticks.
        e.speed = Math.max(0.4F, speed);
        e.eraseTouched = erase;
        e.m_20088_().m_135381_(DATA_MOVING, 1);
        e.m_20088_().m_135381_(DATA_STYLE, style);
        e.m_20088_().m_135381_(DATA_WIDTH, Math.max(0.04F, width));
        e.m_20088_().m_135381_(DATA_LENGTH, Math.max(1.0F, trail));
        e.m_20088_().m_135381_(DATA_FADE, 1.0F);
        e.m_20088_().m_135381_(DATA_PASSIVE, 0);
        e.updateRotation(n);
        e.m_20256_(n.m_82490_(e.speed));
        // Lifetime follows the range: a heavy beam brakes at HEAVY_RANGE and
        // lingers 40 more ticks; a thinner one ends at the shorter of a
        // trail-based life and the time to cover NEEDLE_RANGE.
        e.targetLength = Math.max(1.0F, trail);
        // The length starts at 0.5 here; m_8119_ eases it up to targetLength within GROW_TICKS.
        e.m_20088_().m_135381_(DATA_LENGTH, 0.5F); // grows toward targetLength in tick
        boolean heavy = width >= 1.0F;
        if (heavy) {
            // Example at speed 3: 88 / 3 = 29.33 rounds up to 30 travel ticks, so maxLife is 70
            // and the beam holds still for 40 ticks.
            float travel = Math.max(6F, (float) Math.ceil(HEAVY_RANGE / e.speed));
            e.travelTicks = travel;                 // braked at HEAVY_RANGE
            e.maxLife = travel + 40F;
        } else {
            // Example at speed 3 with trail 4: trailLife = max(8, min(22, 10)) = 10 and rangeLife
            // = ceil(48 / 3) = 16, so the life is 10 ticks and the beam covers 30 blocks. With
            // trail 40, trailLife caps at 22 and rangeLife 16 wins.
            float trailLife = Math.max(8F, Math.min(22F, 8F + trail * 0.5F));
            float rangeLife = Math.max(6F, (float) Math.ceil(NEEDLE_RANGE / e.speed));
            e.maxLife = Math.min(trailLife, rangeLife);
        }
        e.m_20088_().m_135381_(DATA_LIFE, (int) e.maxLife);
        level.m_7967_(e);
        return e;
    }

    /** Stationary visual beam in the light style. */
    public static DaburaLightBeamEntity spawnVisual(ServerLevel level, LivingEntity owner, Vec3 muzzle,
                                                    Vec3 dir, float length, float width, int life) {
        return spawnVisual(level, owner, muzzle, dir, length, width, life, STYLE_LIGHT);
    }

    /** Stationary visual beam centred along {@code dir} in front of the muzzle. */
    public static DaburaLightBeamEntity spawnVisual(ServerLevel level, LivingEntity owner, Vec3 muzzle,
                                                    Vec3 dir, float length, float width, int life, int style) {
        DaburaLightBeamEntity e = new DaburaLightBeamEntity(ModEntities.DABURA_LIGHT_BEAM.get(), level);
        Vec3 n = dir.m_82541_();
        // Centres the beam half its clamped length ahead of the muzzle along dir; for length 6 the
        // centre is 3 blocks out.
        Vec3 mid = muzzle.m_82549_(n.m_82490_(Math.max(0.5F, length) * 0.5));
        e.m_6034_(mid.f_82479_, mid.f_82480_, mid.f_82481_);
        e.ownerUUID = owner.m_20148_();
        e.resolvedOwner = owner;
        e.damage = 0F;
        // Speed and velocity are zero, and travelTicks stays 0, so the stationary beam relies on
        // DATA_PASSIVE and never enters the movement code.
        e.speed = 0F;
        e.m_20088_().m_135381_(DATA_LIFE, Math.max(2, life));
        e.m_20088_().m_135381_(DATA_WIDTH, Math.max(0.05F, width));
        e.m_20088_().m_135381_(DATA_LENGTH, Math.max(0.5F, length));
        e.m_20088_().m_135381_(DATA_FADE, 1.0F);
        e.m_20088_().m_135381_(DATA_STYLE, style);
        e.m_20088_().m_135381_(DATA_PASSIVE, 1);
        e.updateRotation(n);
        e.m_20256_(Vec3.f_82478_);
        level.m_7967_(e);
        return e;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All logic below needs a ServerLevel; the method returns early when m_9236_().m_5776_()
        // is true.
        if (m_9236_().m_5776_()) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;

        int life = this.m_20088_().m_135370_(DATA_LIFE);
        // Once the age exceeds DATA_LIFE, m_146870_ is called and nothing else runs this update.
        if (this.f_19797_ > life) { m_146870_(); return; }

        // Full brightness for the first 66% of life, then linear to 0. With life 30, fading starts
        // after tick 19.8; at tick 25, (25 − 19.8) / 10.2 ≈ 0.51, so fade is 0.49.
        float fade = 1.0F - Math.max(0F, (this.f_19797_ - life * 0.66F) / (life * 0.34F));
        this.m_20088_().m_135381_(DATA_FADE, Math.max(0F, Math.min(1F, fade)));

        int style = this.m_20088_().m_135370_(DATA_STYLE);

        // Ease the trail length out from 0.5 to targetLength.
        if (this.m_20088_().m_135370_(DATA_MOVING) == 1) {
            float t = Math.min(1F, this.f_19797_ / (float) GROW_TICKS);
            // Ease-out curve: at age 1, t = 1/3 and eased = 1 − (2/3)² ≈ 0.56, so a trail of 4 is
            // about 0.5 + 3.5 × 0.56 ≈ 2.44; from age 3 on it is full length.
            float eased = 1F - (1F - t) * (1F - t);
            this.m_20088_().m_135381_(DATA_LENGTH, 0.5F + (targetLength - 0.5F) * eased);
        }

        if (this.m_20088_().m_135370_(DATA_PASSIVE) == 1) { // visual only: particles, no movement
            trailTick(sl, style, this.m_20182_());
            return;
        }

        // Braked at the reach limit: hold still and keep shining briefly.
        if (travelTicks > 0 && this.f_19797_ > travelTicks) {
            this.m_20256_(Vec3.f_82478_);
            trailTick(sl, style, this.m_20182_());
            return;
        }

        Vec3 vel = this.m_20184_();
        // A near-zero velocity falls back to +Z. Otherwise the stored velocity is rescaled to
        // speed each update, so only its direction carries over.
        if (vel.m_82556_() < 1.0E-8) vel = new Vec3(0, 0, 1).m_82490_(Math.max(0.01F, speed));
        else if (speed > 0) vel = vel.m_82541_().m_82490_(speed);

        LivingEntity owner = resolveOwner(sl);
        float width = this.m_20088_().m_135370_(DATA_WIDTH);

        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(vel);
        // The search box is the swept segment padded by the smaller of the two formulas. For width
        // 0.45, min(0.61, 0.525) = 0.525; below about width 0.167 the first formula is smaller.
        AABB box = new AABB(from, to).m_82400_(Math.min(width * 0.8F + 0.25F, width * 0.5F + 0.3F));
        double hitRadius = width * 0.5 + 0.1;
        // Players for which m_7500_ or m_5833_ holds are left out of the candidates.
        List<Entity> found = this.m_9236_().m_6249_(this, box,
                en -> en.m_6084_() && en != this
                        && !(en instanceof Player p && (p.m_7500_() || p.m_5833_())));
        for (Entity en : found) {
            if (en == owner) continue;
            // Entities for which m_7307_ against the owner is true are never struck. With no owner
            // resolved, this check is skipped.
            if (owner != null && en.m_7307_(owner)) continue;
            if (struck.contains(en.m_20148_())) continue;
            AABB body = en.m_20191_().m_82400_(hitRadius);
            // An entity counts as struck only if its box, grown by hitRadius, contains the start
            // point or is crossed by the segment from→to. The coarse query box alone is not
            // enough.
            if (!body.m_82390_(from) && body.m_82371_(from, to).isEmpty()) continue;
            // The entity is recorded before the effect, so it is not struck again even if the
            // effect throws or leaves it in place.
            struck.add(en.m_20148_());
            if (eraseTouched) {
                // Erasing beams remove touched entities instead of damaging them.
                DaburaLightUtil.erase(sl, en,
                        owner != null ? owner : this);
            } else if (en instanceof LivingEntity le) {
                DaburaLightUtil.hit(sl, le,
                        owner != null ? owner : this, damage);
                DaburaLightUtil.sparkBurst(sl,
                        en.m_20185_(), en.m_20186_() + en.m_20206_() * 0.5, en.m_20189_(), 6, 0.30);
            }
            this.m_20088_().m_135381_(DATA_HITS, this.m_20088_().m_135370_(DATA_HITS) + 1);
        }

        // Hits are tested along the segment before the move, so the whole path from→to is covered
        // each update.
        this.m_20256_(vel);
        updateRotation(vel);
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);

        trailTick(sl, style, to);
        // Carving runs after the move over the same segment that was checked for hits.
        carve(sl, from, to, width);
    }

    /**
     * Breaks blocks within a radius of the travelled segment; the radius
     * scales with the beam width. Skips air, non-solid blocks, domain blocks,
     * unbreakable blocks and blocks harder than 100, up to a per-tick budget.
     */
    private void carve(ServerLevel sl, Vec3 from, Vec3 to, float width) {
        // When DaburaLightUtil.canGrief denies it, no blocks are touched, but hits still happen.
        if (!DaburaLightUtil.canGrief(sl)) return;
        try {
            // Radius example: width 0.1 gives 0.055, width 0.45 gives 0.275, and width 2 gives
            // 1.05, which gets the 4096-block budget.
            float carveR = width < 0.18f ? width * 0.25f + 0.03f : width * 0.5f + 0.05f;
            Vec3 seg = to.m_82546_(from);
            double segLen2 = seg.m_82556_();
            // Padding by 0.5 beyond carveR lets the integer bounds include every block whose
            // centre lies within carveR of the segment.
            AABB box = new AABB(from, to).m_82400_(carveR + 0.5);
            int x0 = (int) Math.floor(box.f_82288_), y0 = (int) Math.floor(box.f_82289_),
                z0 = (int) Math.floor(box.f_82290_);
            int x1 = (int) Math.floor(box.f_82291_), y1 = (int) Math.floor(box.f_82292_),
                z1 = (int) Math.floor(box.f_82293_);
            int budget = carveR >= 1.0f ? 4096 : (carveR >= 0.5f ? 512 : 64);
            BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
            for (int x = x0; x <= x1; x++) {
                for (int y = y0; y <= y1; y++) {
                    for (int z = z0; z <= z1; z++) {
                        double cx = x + 0.5 - from.f_82479_, cy = y + 0.5 - from.f_82480_,
                               cz = z + 0.5 - from.f_82481_;
                        // Projects the block centre onto the segment and clamps to its ends.
                        // Example: from (0,0,0) to (3,0,0), block (1,0,0) has centre
                        // (1.5,0.5,0.5), t = 0.5, and the squared distance is 0.5, above 0.275² ≈
                        // 0.076, so it is kept.
                        double t = segLen2 > 1e-8
                                ? (cx * seg.f_82479_ + cy * seg.f_82480_ + cz * seg.f_82481_) / segLen2 : 0.0;
                        t = Math.max(0.0, Math.min(1.0, t));
                        double qx = cx - seg.f_82479_ * t, qy = cy - seg.f_82480_ * t, qz = cz - seg.f_82481_ * t;
                        if (qx * qx + qy * qy + qz * qz > carveR * carveR) continue;
                        p.m_122178_(x, y, z);
                        BlockState state = sl.m_8055_(p);
                        if (state.m_60795_()) continue;
                        if (!state.m_60804_(sl, p)) continue;
                        if (DaburaLightUtil.isDomainBlock(state)) continue;
                        if (state.m_60800_(sl, p) < 0.0f) continue;
                        if (state.m_60800_(sl, p) > 100.0f) continue;
                        sl.m_46961_(p, false);
                        // The budget counts broken blocks only. Reaching zero returns out of all
                        // three loops, so blocks later in x, y, z order remain.
                        if (--budget <= 0) return;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void trailTick(ServerLevel sl, int style, Vec3 at) {
        // The malice style emits one particle on even ages and adds a second particle type on ages
        // divisible by 4.
        if (style == STYLE_MALICE) { // sparse particles on every other tick
            if (this.f_19797_ % 2 != 0) return;
            try {
                sl.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_,
                        at.f_82481_, 1, 0.16, 0.16, 0.16, 0.01);
                if (this.f_19797_ % 4 == 0) {
                    sl.m_8767_(ParticleTypes.f_123745_, at.f_82479_,
                            at.f_82480_, at.f_82481_, 1, 0.08, 0.08, 0.08, 0.0);
                }
            } catch (Exception ignored) {
            }
        } else {
            // The light style emits motes every update and a single spark on ages divisible by 3.
            DaburaLightUtil.lightMotes(sl, at.f_82479_, at.f_82480_,
                    at.f_82481_, 2, 0.14);
            if (this.f_19797_ % 3 == 0)
                DaburaLightUtil.sparkBurst(sl, at.f_82479_, at.f_82480_,
                        at.f_82481_, 1, 0.12);
        }
    }

    private LivingEntity resolveOwner(ServerLevel sl) {
        // The cached owner is reused while its m_6084_ holds. Otherwise the UUID is looked up in
        // the level; if that fails, the old cached value, possibly null, is returned unchanged.
        if (this.resolvedOwner != null && this.resolvedOwner.m_6084_()) return this.resolvedOwner;
        if (ownerUUID != null) {
            Entity e = sl.m_8791_(ownerUUID);
            if (e instanceof LivingEntity le) this.resolvedOwner = le;
        }
        return this.resolvedOwner;
    }

    private void updateRotation(Vec3 v) {
        double horiz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        // Heading is atan2(x, z) in degrees, so (1,0,0) gives 90. Elevation is atan2(y, horizontal
        // length), so straight up gives 90.
        this.m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * (180F / (float) Math.PI)));
        this.m_146926_((float) (Math.atan2(v.f_82480_, horiz) * (180F / (float) Math.PI)));
    }

    public float beamWidth() { return this.m_20088_().m_135370_(DATA_WIDTH); }
    public float beamLength() { return this.m_20088_().m_135370_(DATA_LENGTH); }
    public float beamFade() { return this.m_20088_().m_135370_(DATA_FADE); }
    public int hitCount() { return this.m_20088_().m_135370_(DATA_HITS); }
    public int beamStyle() { return this.m_20088_().m_135370_(DATA_STYLE); }
    public boolean isMoving() { return this.m_20088_().m_135370_(DATA_MOVING) == 1; }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Fields without a matching key keep the values set at construction and in m_8097_.
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
        // Damage is read with no presence check. Speed falls back to 3.0 when absent. The beam
        // settings below keep their defaults when absent.
        this.damage = tag.m_128457_("Damage");
        this.speed = tag.m_128441_("Speed") ? tag.m_128457_("Speed") : 3.0F;
        if (tag.m_128441_("Passive")) this.m_20088_().m_135381_(DATA_PASSIVE, tag.m_128451_("Passive"));
        if (tag.m_128441_("Style")) this.m_20088_().m_135381_(DATA_STYLE, tag.m_128451_("Style"));
        if (tag.m_128441_("Width")) this.m_20088_().m_135381_(DATA_WIDTH, tag.m_128457_("Width"));
        if (tag.m_128441_("Life")) this.m_20088_().m_135381_(DATA_LIFE, tag.m_128451_("Life"));
        if (tag.m_128441_("MaxLife")) this.maxLife = tag.m_128457_("MaxLife");
        if (tag.m_128441_("TravelTicks")) this.travelTicks = tag.m_128457_("TravelTicks");
        if (tag.m_128441_("Erase")) this.eraseTouched = tag.m_128471_("Erase");
        // Restoring the age keeps fade, braking and removal on the same schedule after loading.
        if (tag.m_128441_("Age")) this.f_19797_ = tag.m_128451_("Age");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
        tag.m_128350_("Damage", this.damage);
        tag.m_128350_("Speed", this.speed);
        tag.m_128405_("Passive", this.m_20088_().m_135370_(DATA_PASSIVE));
        tag.m_128405_("Style", this.m_20088_().m_135370_(DATA_STYLE));
        tag.m_128350_("Width", this.m_20088_().m_135370_(DATA_WIDTH));
        tag.m_128405_("Life", this.m_20088_().m_135370_(DATA_LIFE));
        tag.m_128350_("MaxLife", this.maxLife);
        tag.m_128350_("TravelTicks", this.travelTicks);
        tag.m_128379_("Erase", this.eraseTouched);
        tag.m_128405_("Age", this.f_19797_);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses the Forge spawn packet, which the packet constructor above pairs with on the
        // receiving side.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AABB m_6921_() {
        // Returns a cube of half-side r around the position, large enough to hold the trail on any
        // heading. Example: width 0.45 and length 4 give max(2.9, 5.95) = 5.95.
        float r = Math.max(2.0F + beamWidth() * 2F, beamLength() + beamWidth() + 1.5F);
        return new AABB(m_20185_() - r, m_20186_() - r, m_20189_() - r,
                m_20185_() + r, m_20186_() + r, m_20189_() + r);
    }

    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_6087_() { return false; }
    /**
     * Every damage source and amount is ignored, and false is returned.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
