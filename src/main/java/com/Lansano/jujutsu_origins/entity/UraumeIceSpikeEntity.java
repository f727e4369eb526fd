/*
 * Models a falling ice spike built on the shard projectile: drop creates it either already falling
 * or hovering through a forming countdown with particles spiralling inward. When it strikes a
 * target or hits something on impact, burst damages and frosts nearby living entities, then the
 * spike embeds, stays motionless for STUCK_LIFE updates and removes itself. Server logic runs on
 * the fields stuck, stuckTicks and formAge. The synced values DATA_STUCK, DATA_FORM_LEFT and
 * DATA_FORM_TOTAL carry that state to the client-side counters and getters, and m_7380_ and
 * m_7378_ save and restore it.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PlayMessages;

public class UraumeIceSpikeEntity extends UraumeIceShardEntity {

	/**
	 * Mirrors the server field stuck so that isStuckClient can read it on the other side; only
	 * embed and m_7378_ set it.
	 */
	private static final EntityDataAccessor<Boolean> DATA_STUCK = SynchedEntityData.m_135353_(
		UraumeIceSpikeEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Counts down the forming updates that remain; while it is above zero the spike hovers instead
	 * of moving.
	 */
	private static final EntityDataAccessor<Integer> DATA_FORM_LEFT = SynchedEntityData.m_135353_(
		UraumeIceSpikeEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * Keeps the starting forming count so that progress can be worked out as 1 - left/total; zero
	 * means the spike had no forming phase.
	 */
	private static final EntityDataAccessor<Integer> DATA_FORM_TOTAL = SynchedEntityData.m_135353_(
		UraumeIceSpikeEntity.class, EntityDataSerializers.f_135028_);

	private boolean  stuck      = false;
	private int      formAge    = 0;
	/**
	 * These two counters only advance in the client branch of m_8119_ and are never saved.
	 */
	private int      clientFormAge = 0;
	private int      clientStuckAge = 0;
	private int      stuckTicks = 0;
	/**
	 * The stuck branch puffs particles at 20, 40 … 160, which is 8 small puffs, and at 160 it adds
	 * the large puff and removes the spike.
	 */
	private static final int STUCK_LIFE = 160;

	public UraumeIceSpikeEntity(EntityType<? extends UraumeIceSpikeEntity> type, Level world) {
		super(type, world);
	}

	/**
	 * The packet's contents are ignored; the spike is rebuilt from the registered type alone.
	 */
	public UraumeIceSpikeEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.URAUME_ICE_SPIKE.get(), world);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// The defaults mean not stuck and no forming, so a fresh spike moves at once unless drop
		// sets a countdown.
		this.f_19804_.m_135372_(DATA_STUCK,      false);
		this.f_19804_.m_135372_(DATA_FORM_LEFT,  0);
		this.f_19804_.m_135372_(DATA_FORM_TOTAL, 0);
	}

	public boolean isStuckClient() {
		return this.f_19804_.m_135370_(DATA_STUCK);
	}

	/**
	 * Reports 0 whenever the synced flag is false, even if clientStuckAge still holds a count.
	 */
	public int getStuckTicksClient() {
		return this.f_19804_.m_135370_(DATA_STUCK) ? clientStuckAge : 0;
	}

	public int getFormAgeClient() {
		return clientFormAge;
	}

	public static UraumeIceSpikeEntity drop(ServerLevel level, LivingEntity owner, Vec3 topPos, float damage) {
		// Shortcut with no forming phase and a fall speed of 1.7.
		return drop(level, owner, topPos, damage, 0, 1.7F);
	}
	public static UraumeIceSpikeEntity drop(ServerLevel level, LivingEntity owner, Vec3 topPos, float damage,
			int formTicks, float fallSpeed) {
		UraumeIceSpikeEntity e = new UraumeIceSpikeEntity(ModEntities.URAUME_ICE_SPIKE.get(), level);
		e.m_6034_(topPos.f_82479_, topPos.f_82480_, topPos.f_82481_);
		// Clamps the fall speed to at least 0.8, so 0.5 becomes 0.8.
		float fall = Math.max(0.8F, fallSpeed);
		e.configure(damage, 110, fall, 0f, null);
		e.setOwnerEntity(owner);
		if (formTicks > 0) {
			// Hover in place while forming; tick() starts the fall once the countdown ends
			e.f_19804_.m_135381_(DATA_FORM_LEFT,  formTicks);
			e.f_19804_.m_135381_(DATA_FORM_TOTAL, formTicks);
			e.formAge = 0;
			e.m_20256_(new Vec3(0, 0, 0));
		} else {
			e.m_20256_(new Vec3(0, -fall, 0));
		}
		level.m_7967_(e);
		return e;
	}

	public float getFormProgress() {
		try {
			int total = this.f_19804_.m_135370_(DATA_FORM_TOTAL);
			// A total of zero or below counts as fully formed; for example, total 20 and left 5
			// gives 0.75.
			if (total <= 0) return 1f;
			int left = this.f_19804_.m_135370_(DATA_FORM_LEFT);
			return Math.max(0f, Math.min(1f, 1f - (float) left / total));
		} catch (Exception e) { return 1f; }
	}

	@Override public float  getVisualScale()      { return 2.5F; }
	@Override public float  getSpinRate()         { return 0f; }
	@Override public boolean getAlignToVelocity() { return true; }
	@Override protected double sweepRadius()      { return 0.9D; }

	@Override
	public void m_8119_() {
		// On the client, forming or stuck states only advance local counters and return before
		// super, so the spike is not moved there.
		if (this.m_9236_().m_5776_()) {
			try {
				if (this.f_19804_.m_135370_(DATA_FORM_LEFT) > 0) { clientFormAge++; return; }
			} catch (Exception ignored) {}
			if (this.f_19804_.m_135370_(DATA_STUCK)) { clientStuckAge++; return; }
			super.m_8119_();
			return;
		}
		// Velocity is zeroed on every update so the embedded spike cannot drift.
		if (stuck) {
			if (!(this.m_9236_() instanceof ServerLevel sl)) return;
			stuckTicks++;
			this.m_20334_(0, 0, 0);
			if (stuckTicks % 20 == 0)
				sl.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
					2, 0.5D, 0.5D, 0.5D, 0.02D);
			if (stuckTicks >= STUCK_LIFE) {
				sl.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
					8, 0.8D, 0.8D, 0.8D, 0.05D);
				this.m_146870_();
			}
			return;
		}
		// The values fall back to 0 on failure, which sends the spike straight to the normal
		// update.
		int formLeft  = 0, formTotal = 0;
		try {
			formLeft  = this.f_19804_.m_135370_(DATA_FORM_LEFT);
			formTotal = this.f_19804_.m_135370_(DATA_FORM_TOTAL);
		} catch (Exception ignored) {}
		if (formLeft > 0) {
			if (!(this.m_9236_() instanceof ServerLevel sl)) return;
			formAge++;
			this.m_20334_(0, 0, 0);
			// Example: total 40 and left 10 give prog 0.75 and radius 2.6 - 1.35 = 1.25; the
			// radius shrinks from 2.6 to 0.8.
			double prog = formTotal > 0 ? Math.max(0.0, Math.min(1.0, 1.0 - ((double) formLeft / (double) formTotal))) : 1.0;
			// Particles spiral inward as the spike forms
			double radius = 2.6 - 1.8 * prog;
			for (int i = 0; i < 3; i++) {
				// Three particles sit 120° apart and rotate 9° per update, which is a full turn
				// every 40 updates, at heights -0.9, 0 and +0.9 with a 0.3 bob.
				double angle = Math.toRadians(formAge * 9.0 + i * 120.0);
				double px = this.m_20185_() + Math.cos(angle) * radius;
				double pz = this.m_20189_() + Math.sin(angle) * radius;
				double py = this.m_20186_() + (i - 1) * 0.9 + Math.sin(formAge * 0.15 + i) * 0.3;
				sl.m_8767_(ParticleTypes.f_175821_, px, py, pz, 1, 0, 0, 0, 0);
			}
			if (formAge % 4 == 0)
				sl.m_8767_(ParticleTypes.f_123754_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					2, 0.8D, 0.8D, 0.8D, 0.03D);
			formLeft--;
			// Writes the decremented count back to the synced value so the client and
			// getFormProgress follow the countdown.
			try { this.f_19804_.m_135381_(DATA_FORM_LEFT, Math.max(0, formLeft)); } catch (Exception ignored) {}
			if (formLeft <= 0) {
				float fall = 1.2F;
				// Falls back to 1.2 if getFlightSpeed throws, and otherwise never goes below 0.8.
				try { fall = Math.max(0.8F, getFlightSpeed()); } catch (Exception ignored) {}
				this.m_20256_(new Vec3(0, -fall, 0));
				sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					SoundEvents.f_11983_, SoundSource.PLAYERS, 0.5F, 0.7F);
				sl.m_8767_(ParticleTypes.f_175821_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					10, 0.8D, 0.8D, 0.8D, 0.06D);
			}
			return;
		}
		super.m_8119_();
	}

	@Override
	protected void strike(ServerLevel sl, LivingEntity target) {
		// The blast centres on the target rather than the spike, and the spike is then placed on
		// the ground beneath it.
		burst(sl, target.m_20182_());
		snapToGround(sl);
	}

	// Searches downward for a surface to embed in; discards the spike if none is found
	private void snapToGround(ServerLevel sl) {
		BlockPos base = this.m_20183_();
		// Checks 14 positions, from one block above down to twelve below. The first match places
		// the spike at p when p passes m_60795_ and the block below fails it but passes m_60804_.
		// The second places it on top of p when p itself qualifies.
		for (int dy = 1; dy >= -12; dy--) {
			BlockPos p = base.m_7918_(0, dy, 0);
			try {
				if (sl.m_8055_(p).m_60795_()
					&& !sl.m_8055_(p.m_7495_()).m_60795_()
					&& sl.m_8055_(p.m_7495_()).m_60804_(sl, p.m_7495_())) {
					this.m_6021_(this.m_20185_(), p.m_123342_(), this.m_20189_());
					embed();
					return;
				}
				if (!sl.m_8055_(p).m_60795_()
					&& sl.m_8055_(p).m_60804_(sl, p)) {
					this.m_6021_(this.m_20185_(), p.m_123342_() + 1.0, this.m_20189_());
					embed();
					return;
				}
			} catch (Exception ignored) { break; }
		}
		this.m_146870_();
	}

	@Override
	protected void shatter(ServerLevel sl, boolean impact) {
		// On impact the spike embeds where it is without a ground search; other cases defer to the
		// shard's behaviour.
		if (impact) { burst(sl, this.m_20182_()); embed(); }
		else          super.shatter(sl, false);
	}

	/**
	 * Sets both the server flag and the synced flag so that both sides freeze, and restarts the
	 * STUCK_LIFE count.
	 */
	private void embed() {
		stuck = true;
		stuckTicks = 0;
		this.f_19804_.m_135381_(DATA_STUCK, true);
		this.m_20334_(0, 0, 0);
	}

	private void burst(ServerLevel sl, Vec3 at) {
		double radius = 3.5D;
		LivingEntity owner = getOwnerEntity();
		// With no owner, the spike itself is credited as the attacker.
		Entity attacker = owner != null ? owner : this;
		// The search is a box reaching 3.5 in each direction, not a sphere.
		for (Entity e : sl.m_6443_(Entity.class, new AABB(at, at).m_82400_(radius), x -> true)) {
			if (!(e instanceof LivingEntity le) || !le.m_6084_()) continue;
			// Skips the owner, anything passing m_7307_ with the owner, and players passing
			// m_7500_ or m_5833_.
			if (owner != null && (le == owner || le.m_7307_(owner))) continue;
			if (le instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
			UraumeFrostUtil.freezeHit(sl, attacker, le, getDamage());
			UraumeFrostUtil.buildFrost(sl, attacker, le, 10, 60);
		}
		sl.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,  30, 1.4D, 1.0D, 1.4D, 0.10D);
		sl.m_8767_(ParticleTypes.f_123754_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,  16, 1.0D, 1.0D, 1.0D, 0.12D);
		sl.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,   8, 1.2D, 0.6D, 1.2D, 0.04D);
		sl.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1,  0D, 0D, 0D, 0D);
		UraumeFrostUtil.playShatter(sl, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 1.3f);
		UraumeFrostUtil.frostGround(sl, at, 3.0);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		stuck    = tag.m_128471_("Stuck");
		stuckTicks  = tag.m_128451_("StuckTicks");
		this.f_19804_.m_135381_(DATA_STUCK,     stuck);
		// Missing form keys read as 0, so a spike loaded without them behaves as fully formed.
		this.f_19804_.m_135381_(DATA_FORM_LEFT,  tag.m_128441_("FormLeft")  ? tag.m_128451_("FormLeft")  : 0);
		this.f_19804_.m_135381_(DATA_FORM_TOTAL, tag.m_128441_("FormTotal") ? tag.m_128451_("FormTotal") : 0);
		formAge = tag.m_128441_("FormAge") ? tag.m_128451_("FormAge") : 0;
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("Stuck",    stuck);
		tag.m_128405_("StuckTicks",  stuckTicks);
		try {
			// If the synced read fails, both form keys are left out, and loading then treats them
			// as 0.
			tag.m_128405_("FormLeft",  this.f_19804_.m_135370_(DATA_FORM_LEFT));
			tag.m_128405_("FormTotal", this.f_19804_.m_135370_(DATA_FORM_TOTAL));
		} catch (Exception ignored) {}
		tag.m_128405_("FormAge", formAge);
	}
}
