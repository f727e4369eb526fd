package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Uraume Ice Shard: a self-homing frost projectile.
 *
 * Behaviour:
 *   - flies straight, then biases velocity toward its target each tick
 *     (capped turn rate, so it curves instead of snapping),
 *   - on contact it strikes: frost damage, slowness, a frost touch, a small
 *     ground-frost burst, and then removes itself,
 *   - breaks on landing, on a solid block wall, or when its life runs out.
 *
 * Render metadata for the renderer:
 *   - {@link #getVisualScale()}   third-person size,
 *   - {@link #getGrowTicks()}     growth ticks,
 *   - {@link #getAlignToVelocity()} nose-forward orientation,
 *   - {@link #getSpinRate()}      visual spin,
 *   - {@link #sweepRadius()}      contact radius.
 */
public class UraumeIceShardEntity extends Entity {

	private UUID ownerUUID;
	private LivingEntity resolvedOwner;
	private UUID targetUUID;
	private float damage = 8f;
	private int life = 45;            // ~2.25s before it breaks on its own
	private float speed = 1.15f;      // blocks per tick
	private float turnRate = 0.25f;   // capped steering toward target each tick

	public UraumeIceShardEntity(EntityType<? extends UraumeIceShardEntity> type, Level world) {
		super(type, world);
		this.f_19794_ = false;
		m_20242_(true);
	}

	public UraumeIceShardEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.URAUME_ICE_SHARD.get(), world);
	}

	/** Spawn a shard from {@code pos} flying along {@code direction} at {@code speed}, homing later to {@code target} (may be null). */
	public static UraumeIceShardEntity spawn(ServerLevel level, LivingEntity owner, Vec3 pos, Vec3 direction, float damage, LivingEntity target, float speed) {
		UraumeIceShardEntity e = new UraumeIceShardEntity(ModEntities.URAUME_ICE_SHARD.get(), level);
		e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		e.ownerUUID = owner.m_20148_();
		e.resolvedOwner = owner;
		e.damage = damage;
		e.speed = speed;
		if (target != null) e.targetUUID = target.m_20148_();
		Vec3 v = direction.m_82541_().m_82490_(speed);
		e.m_20256_(v);
		e.updateRotation(v);
		level.m_7967_(e);
		return e;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Steering, hits and breaking only run with a ServerLevel.
		if (m_9236_().m_5776_()) return;
		if (!(m_9236_() instanceof ServerLevel sl)) return;
		if (this.f_19797_ > life) { shatter(sl, false); return; }

		// --- steer toward target (predictive lead) ---
		Vec3 vel = m_20184_();
		// A zero velocity can't be normalized, so the shard falls back to flying along +Z at full
		// speed.
		if (vel.m_82556_() < 1.0E-8) vel = new Vec3(0, 0, 1).m_82490_(speed);
		Vec3 wish = vel.m_82541_().m_82490_(speed);
		LivingEntity target = resolveTarget(sl);
		if (target != null && target.m_6084_()) {
			// Aim at where the target's chest will be, not where it is now, so a moving
			// target is actually hit. Lead grows with distance since a shard flies a
			// fixed speed, and is damped a touch so close-range tracking doesn't overshoot.
			Vec3 aimAt = new Vec3(target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_());
			double dist = m_20182_().m_82554_(aimAt);
			// Lead scales with flight time: at dist 11.5 and speed 1.15 the shard needs 10 ticks,
			// so it aims 8 ticks of target motion ahead.
			Vec3 lead = aimAt.m_82549_(target.m_20184_().m_82490_((dist / speed) * 0.8));
			Vec3 toT = lead.m_82546_(m_20182_());
			// The floor keeps the division below finite when the lead point sits on the shard.
			double len = Math.max(toT.m_82553_(), 1.0E-4);
			// Close enough → strike. Generous because a fleeing target is still moving fast.
			if (len < 1.1 + speed) { strike(sl, target); return; }
			Vec3 desired = toT.m_82490_(speed / len);
			// Steering is clamped to turnRate * speed (0.25 * 1.15 = 0.2875 per tick), then the
			// result is rescaled so the shard always keeps the same speed and only changes
			// direction.
			Vec3 steer = desired.m_82546_(vel);
			double maxSteer = turnRate * speed;
			if (steer.m_82553_() > maxSteer) steer = steer.m_82541_().m_82490_(maxSteer);
			wish = vel.m_82549_(steer);
			double sp = Math.max(wish.m_82553_(), 1.0E-4);
			wish = wish.m_82490_(speed / sp);
		}
		m_20256_(wish);
		updateRotation(wish);

		// --- contact: a swept AABB along the segment this tick, so a fast shard can't tunnel
		//     straight through a target. Pick the closest living valid target hit. ---
		LivingEntity hit = sweepHit(wish);
		// Strike removes the shard, so it returns before moving or testing blocks.
		if (hit != null) { strike(sl, hit); return; }

		// --- collision with blocks ---
		m_6478_(MoverType.SELF, wish);
		if (this.f_19863_ && wish.f_82480_ < -0.01) { shatter(sl, true); return; } // landed while moving downward
		if (this.f_19862_) {
			boolean alongX = Math.abs(wish.f_82479_) >= Math.abs(wish.f_82481_);
			BlockPos at = m_20183_().m_7918_(alongX ? (int) Math.signum(wish.f_82479_) : 0, 0, alongX ? 0 : (int) Math.signum(wish.f_82481_));
			BlockState st = m_9236_().m_8055_(at);
			// Only a non-air block that passes this solidity check in the block ahead along the
			// shard's main horizontal heading breaks it; other sideways contact lets it keep flying.
			if (!st.m_60795_() && st.m_60804_(m_9236_(), at)) { shatter(sl, true); return; }
		}

		// --- trail particles ---
		sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), 2, 0.15, 0.15, 0.15, 0.01);
		if (this.f_19797_ % 3 == 0) {
			sl.m_8767_(ParticleTypes.f_123754_, m_20185_(), m_20186_(), m_20189_(), 1, 0.1, 0.1, 0.1, 0.02);
		}
	}

	/** Resolve the owner for friendly-fire exclusion (cheap — caches the entity handle). */
	private LivingEntity resolveOwner(ServerLevel sl) {
		// If the cached owner fails the check and the lookup finds nothing, the old cached handle
		// is still returned.
		if (resolvedOwner != null && resolvedOwner.m_6084_()) return resolvedOwner;
		if (ownerUUID != null) {
			Entity e = sl.m_8791_(ownerUUID);
			if (e instanceof LivingEntity le) resolvedOwner = le;
		}
		return resolvedOwner;
	}

	/** Resolve the homing target only while it is still a legal target. */
	private LivingEntity resolveTarget(ServerLevel sl) {
		if (targetUUID == null) return null;
		Entity e = sl.m_8791_(targetUUID);
		// A cleared target is never picked up again, so from here on the shard flies straight
		// until it hits, breaks or times out.
		if (!(e instanceof LivingEntity le) || !le.m_6084_()) {
			targetUUID = null;
			return null;
		}
		LivingEntity owner = resolveOwner(sl);
		if (owner != null && (le == owner || le.m_7307_(owner))) {
			targetUUID = null;
			return null;
		}
		if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) {
			targetUUID = null;
			return null;
		}
		return le;
	}

	/** Closest living, valid hit along this tick's motion. Returns null if nothing is in the swept corridor. */
	protected LivingEntity sweepHit(Vec3 wish) {
		Vec3 from = m_20182_();
		Vec3 to = from.m_82549_(wish);
		double r = sweepRadius();
		AABB box = new AABB(from, to).m_82400_(r);
		java.util.List<LivingEntity> found = m_9236_().m_6443_(LivingEntity.class, box,
			le -> le.m_6084_()
				&& le != resolveOwnerUnchecked() // owner can be null for orphan shards
				&& (resolveOwnerUnchecked() == null || !le.m_7307_(resolveOwnerUnchecked())));
		LivingEntity best = null;
		double bestD = Double.MAX_VALUE;
		for (LivingEntity le : found) {
			if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
			// Candidates are ranked by distance from the start of this tick's segment, so the
			// first body along the path wins.
			double d = le.m_20238_(from);
			if (d < bestD) { bestD = d; best = le; }
		}
		return best;
	}

	/** Owner lookup that works from any side (cached owner even if dead; null if unset or not found). */
	private LivingEntity resolveOwnerUnchecked() {
		if (resolvedOwner != null) return resolvedOwner;
		if (ownerUUID != null && m_9236_() instanceof ServerLevel sl) {
			Entity e = sl.m_8791_(ownerUUID);
			if (e instanceof LivingEntity le) resolvedOwner = le;
		}
		return resolvedOwner;
	}

	/** Tuning hooks for subclasses. */
	protected double sweepRadius() { return 0.7; }
	protected float getDamage() { return damage; }
	protected float getFlightSpeed() { return speed; }
	/**
	 * A null target clears any homing target; the owner is left unchanged.
	 */
	protected void configure(float damage, int life, float speed, float turnRate, LivingEntity target) {
		this.damage = damage;
		this.life = life;
		this.speed = speed;
		this.turnRate = turnRate;
		this.targetUUID = target != null ? target.m_20148_() : null;
	}
	protected void setOwnerEntity(LivingEntity owner) {
		// A null owner is ignored and keeps any owner already set.
		if (owner != null) {
			this.ownerUUID = owner.m_20148_();
			this.resolvedOwner = owner;
		}
	}
	protected LivingEntity getOwnerEntity() { return resolvedOwner; }

	protected void strike(ServerLevel sl, LivingEntity target) {
		LivingEntity owner = resolveOwner(sl);
		Entity attacker = owner != null ? owner : this;
		// Clear hurt i-frames so each shard registers as a separate hit, and set the
		// mod's attack-cooldown data on the target.
		target.f_19802_ = 0;
		target.getPersistentData().m_128379_("attack_cool", true);
		target.getPersistentData().m_128347_("attack_cool_time", 0);
		target.m_6469_(UraumeFrostUtil.frostDamage(sl, attacker), damage);
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, true));
		// Helper failures are swallowed so the shard is still removed at the end, instead of
		// striking again next tick.
		try { UraumeFrostUtil.frostTouch(sl, attacker, target, 4, damage * 0.5f); } catch (Exception ignored) {}
		try { UraumeFrostUtil.frostGround(sl, target.m_20182_(), 1.5); } catch (Exception ignored) {}
		sl.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 16, 0.5, 0.6, 0.5, 0.08);
		sl.m_8767_(ParticleTypes.f_123754_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 10, 0.4, 0.4, 0.4, 0.1);
		UraumeFrostUtil.playShatter(sl, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 0.8f);
		this.m_146870_();
	}

	/** Breaks the shard with a little frost puff (no damage). */
	protected void shatter(ServerLevel sl, boolean impact) {
		sl.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_(), m_20189_(), impact ? 12 : 6, 0.4, 0.4, 0.4, 0.05);
		if (impact) UraumeFrostUtil.playShatter(sl, m_20185_(), m_20186_(), m_20189_(), 0.5f);
		this.m_146870_();
	}

	/** Yaw/pitch from a velocity vector. */
	private void updateRotation(Vec3 v) {
		double horiz = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
		// atan2(x, z) gives yaw measured from +Z; 57.295776 is 180/pi, converting radians to
		// degrees.
		this.m_146922_((float) (Math.atan2(v.f_82479_, v.f_82481_) * 57.295776F));
		this.m_146926_((float) (Math.atan2(v.f_82480_, horiz) * 57.295776F));
	}

	/** Third-person visual scale. */
	public float getVisualScale() { return 1.0f; }
	/** Growth ticks for the third-person render. */
	public float getGrowTicks() { return 1.0f; }
	/** Whether the model aligns to the flight direction. */
	public boolean getAlignToVelocity() { return false; }
	/** Visual spin rate (degrees/tick). */
	public float getSpinRate() { return 22.0f; }

	@Override
	protected void m_8097_() {
		// No synched data.
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
		if (tag.m_128403_("Target")) targetUUID = tag.m_128342_("Target");
		damage = tag.m_128457_("Damage");
		life = tag.m_128451_("Life");
		// Speed falls back to the field default 1.15 when absent; turnRate and the owner handle
		// are not stored, so a reloaded shard steers at 0.25 and looks up its owner by UUID.
		speed = tag.m_128441_("Speed") ? tag.m_128457_("Speed") : 1.15f;
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
		if (targetUUID != null) tag.m_128362_("Target", targetUUID);
		tag.m_128350_("Damage", damage);
		tag.m_128405_("Life", life);
		tag.m_128350_("Speed", speed);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

	@Override
	public AABB m_6921_() {
		// With the fixed scale 1.0 this is 2.5, a box 5 blocks across centred on the shard.
		float r = 1.0f + this.getVisualScale() * 1.5f;
		return new AABB(m_20185_() - r, m_20186_() - r, m_20189_() - r, m_20185_() + r, m_20186_() + r, m_20189_() + r);
	}

	@Override public boolean m_6097_() { return false; }
	@Override public boolean m_6087_() { return false; }
	@Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
