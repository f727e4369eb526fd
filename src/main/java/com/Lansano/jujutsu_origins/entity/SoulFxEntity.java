/*
 * Spawns and runs short-lived visual effect entities for Yuji's skills. One class covers four
 * modes, chosen by the synced MODE value. Each static factory builds its instance through base,
 * which fills in the synced mode, size, lifetime and palette, then adds it to the server level;
 * the renderer reads these values back through the getters. On the server, the tick either drives
 * the seal or removes a timed mode once its age reaches LIFETIME. The seal follows its owner,
 * mirrors the owner's skill_charge into PROGRESS and plays a short burst after release.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Client-rendered effect entity for Yuji's skills.
 *
 * These entities never move or take damage. The seal follows its owner and removes
 * itself when the skill ends; the other modes remove themselves after their lifetime.
 *
 * Modes:
 *   SEAL  — seal meter that tracks the owner's charge, bursts on release
 *   RIFT  — one strike rift
 *   RING  — expanding ring
 *   TRAIL — afterimage trail segment
 */
public class SoulFxEntity extends Entity {

	/**
	 * The tick handles MODE_SEAL on its own path and treats every other value as a timed effect,
	 * and the cull box widens only for MODE_RIFT.
	 */
	public static final int MODE_SEAL  = 0;
	public static final int MODE_RIFT  = 1;
	public static final int MODE_RING  = 2;
	public static final int MODE_TRAIL = 3;

	/** Color palettes selectable for the renderer. */
	public static final int PAL_DISMANTLE = 0;
	public static final int PAL_CLEAVE    = 1;
	public static final int PAL_WORLD     = 2;

	/**
	 * These values are synced to the client so the renderer can draw without the server-only
	 * fields below. SIZE means radius, half-height or length depending on the mode, as the
	 * factories show.
	 */
	private static final EntityDataAccessor<Integer> MODE     = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> PALETTE  = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DELAY    = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Float>   SIZE     = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135029_);
	private static final EntityDataAccessor<Float>   PROGRESS = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135029_);
	/** RIFT: cross angle in degrees. */
	private static final EntityDataAccessor<Float>   AUX      = SynchedEntityData.m_135353_(SoulFxEntity.class, EntityDataSerializers.f_135029_);

	// ── server-side seal tracking (never synced) ──
	private int ownerId = -1;
	/**
	 * Counts server ticks since the owner left phase 0; it drives the burst scale and ends the
	 * seal.
	 */
	private int releaseTicks = 0;
	/**
	 * Set once the full-charge packet has gone out, so the packet is sent at most once per seal
	 * even if the charge stays at 100 for many ticks.
	 */
	private boolean fullSent = false;

	public SoulFxEntity(EntityType<? extends SoulFxEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.f_19811_ = true;
		this.m_20242_(true);
	}

	public SoulFxEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.SOUL_FX.get(), world);
	}

	// ─────────────────────── factories ───────────────────────

	private static SoulFxEntity base(ServerLevel level, int mode, double x, double y, double z,
			float yawDeg, float size, int life, int palette) {
		SoulFxEntity e = new SoulFxEntity(ModEntities.SOUL_FX.get(), level);
		e.m_6034_(x, y, z);
		e.m_146922_(yawDeg);
		e.f_19804_.m_135381_(MODE, mode);
		e.f_19804_.m_135381_(SIZE, size);
		// LIFETIME is floored at 2, so a life of 0 or less still gives 2 ticks before timed
		// removal.
		e.f_19804_.m_135381_(LIFETIME, Math.max(2, life));
		e.f_19804_.m_135381_(PALETTE, palette);
		return e;
	}

	/** Seal meter riding the owner until they release. */
	public static SoulFxEntity seal(ServerLevel level, LivingEntity owner, float radius, int palette) {
		// Placed 0.05 above the owner's position with a 400-tick lifetime, which tickSeal enforces
		// as a hard cap even if the skill never ends.
		SoulFxEntity e = base(level, MODE_SEAL, owner.m_20185_(), owner.m_20186_() + 0.05, owner.m_20189_(), 0f, radius, 400, palette);
		// The owner is kept only as a server-side runtime id that is neither synced nor saved, so
		// after a reload it is -1 and the seal removes itself on its next tick.
		e.ownerId = owner.m_19879_();
		e.f_19804_.m_135381_(PROGRESS, 0f);
		level.m_7967_(e);
		return e;
	}

	/**
	 * One strike rift.
	 * @param crossDeg cross angle of the rift in degrees
	 */
	public static SoulFxEntity rift(ServerLevel level, double x, double y, double z,
			float yawDeg, float halfHeight, int delay, int life, int palette, float crossDeg) {
		// The lifetime is stretched to cover the delay plus 8 ticks: delay 10 with life 12 gives
		// 18, while delay 2 with life 12 keeps 12.
		SoulFxEntity e = base(level, MODE_RIFT, x, y, z, yawDeg, halfHeight, Math.max(life, delay + 8), palette);
		// A negative delay is stored as 0.
		e.f_19804_.m_135381_(DELAY, Math.max(0, delay));
		e.f_19804_.m_135381_(AUX, crossDeg);
		level.m_7967_(e);
		return e;
	}

	/** Expanding ring. SIZE = radius. */
	public static SoulFxEntity ring(ServerLevel level, double x, double y, double z,
			float radius, int life, int palette) {
		SoulFxEntity e = base(level, MODE_RING, x, y, z, 0f, radius, life, palette);
		level.m_7967_(e);
		return e;
	}

	/** Afterimage trail segment; SIZE = length. */
	public static SoulFxEntity trail(ServerLevel level, double x, double y, double z,
			float yawDeg, float length, int life, int palette) {
		SoulFxEntity e = base(level, MODE_TRAIL, x, y, z, yawDeg, length, life, palette);
		level.m_7967_(e);
		return e;
	}

	// ─────────────────────── synced accessors (for renderer) ───────────────────────

	public int getMode() { return this.f_19804_.m_135370_(MODE); }
	public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
	public int getPalette() { return this.f_19804_.m_135370_(PALETTE); }
	public int getDelay() { return this.f_19804_.m_135370_(DELAY); }
	public float getSize() { return this.f_19804_.m_135370_(SIZE); }
	public float getProgress() { return this.f_19804_.m_135370_(PROGRESS); }
	public float getAux() { return this.f_19804_.m_135370_(AUX); }

	@Override
	protected void m_8097_() {
		// These defaults hold until a factory or sync overwrites them; a bare instance acts as a
		// 20-tick ring of size 3.
		this.f_19804_.m_135372_(MODE, MODE_RING);
		this.f_19804_.m_135372_(LIFETIME, 20);
		this.f_19804_.m_135372_(PALETTE, PAL_DISMANTLE);
		this.f_19804_.m_135372_(DELAY, 0);
		this.f_19804_.m_135372_(SIZE, 3f);
		this.f_19804_.m_135372_(PROGRESS, 0f);
		this.f_19804_.m_135372_(AUX, 0f);
	}

	/**
	 * Nothing is saved or loaded, so after a reload the synced values fall back to the defaults
	 * above.
	 */
	@Override protected void m_7378_(CompoundTag tag) {}
	@Override protected void m_7380_(CompoundTag tag) {}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20242_(true);
		this.m_20334_(0, 0, 0);
		// ownerId and the charge state exist only on the server, so the client stops here and only
		// draws the synced values.
		if (this.m_9236_().m_5776_()) return; // client renders from sync; server drives

		// The seal skips the age check below and applies its own inside tickSeal, together with
		// the owner checks.
		if (getMode() == MODE_SEAL) {
			tickSeal();
			return;
		}
		// timed modes: self-despawn
		if (this.f_19797_ >= getLifetime()) this.m_146870_();
	}

	private void tickSeal() {
		// A negative id means no owner was set, and it is handled like a missing owner.
		Entity e = ownerId >= 0 ? this.m_9236_().m_6815_(ownerId) : null;
		if (!(e instanceof LivingEntity owner) || !owner.m_6084_()
				|| !ModuloYujiSkillsUtil.hasActiveSkill(owner) || this.f_19797_ >= getLifetime()) {
			this.m_146870_(); // owner died / skill ended — vanish without release
			return;
		}
		// Re-pinned every tick at the same 0.05 offset used at spawn.
		this.m_6034_(owner.m_20185_(), owner.m_20186_() + 0.05, owner.m_20189_());
		CompoundTag pd = owner.getPersistentData();
		if (pd.m_128459_("skill_phase") == 0) { // still charging
			// The charge is clamped to 0..100 and then scaled to 0..1, so 150 shows as 1.0 and 42
			// as 0.42.
			double c = Math.max(0, Math.min(100, pd.m_128459_("skill_charge")));
			this.f_19804_.m_135381_(PROGRESS, (float) (c / 100.0));
			if (!fullSent && c >= 100 && this.m_9236_() instanceof ServerLevel sl) {
				fullSent = true; // full-charge feedback ping
				ModuloFxPacket.send(sl, owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 0, 1f, 32f);
			}
		} else { // released → quick burst out then vanish
			releaseTicks++;
			// Progress grows from 1 toward 1.15 over 8 ticks. Release tick 4 gives 1 + 0.15 × 0.5
			// = 1.075, and tick 8 reaches 1.15.
			this.f_19804_.m_135381_(PROGRESS, 1f + 0.15f * Math.min(1f, releaseTicks / 8f));
			// The check runs after the increment, so the seal is removed on the ninth release
			// tick.
			if (releaseTicks > 8) this.m_146870_();
		}
	}

	/** Render-cull box must cover the largest visual extent any mode can draw. */
	@Override
	public AABB m_6921_() {
		float s = getSize();
		// Rifts get a larger margin. Size 3 gives r = 3 × 2.2 + 4 = 10.6 for a rift and 3 × 1.6 +
		// 4 = 8.8 otherwise, and the box is a cube of half-width r.
		float r = (getMode() == MODE_RIFT) ? s * 2.2f + 4f : s * 1.6f + 4f;
		return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
				this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
	}
	@Override public boolean m_6097_() { return false; }
	@Override public boolean m_6087_() { return false; }
	@Override public boolean m_5829_() { return false; }
	@Override public boolean m_6094_() { return false; }
	@Override public boolean m_6469_(DamageSource source, float amount) { return false; }
}
