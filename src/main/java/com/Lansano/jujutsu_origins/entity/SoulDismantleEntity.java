package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * Soul Dismantle (Modulo) — an invisible SOUL strike body. Two uses:
 *  - VISUAL: a short-lived arc slash (slashes, crosses).
 *  - BOLT:   a projectile (armed=true) that travels along its motion, carves blocks
 *            in its path (or stops inside solid ones), and soul-strikes on contact.
 */
public class SoulDismantleEntity extends Entity {

	/**
	 * Every accessor needs a default in the definition method and matching entries in both load
	 * and save.
	 */
	public static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Float> ARC = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135028_);
	public static final EntityDataAccessor<Float> TILT = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135029_);
	/** Soul Dismantle colour palette, clamped to 0..2. */
	public static final EntityDataAccessor<Integer> PALETTE = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135028_);
	// --- bolt-mode sync (only used when ARMED) ---
	public static final EntityDataAccessor<Boolean> ARMED = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135029_);
	public static final EntityDataAccessor<String> OWNER = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<Boolean> CARVE = SynchedEntityData.m_135353_(SoulDismantleEntity.class, EntityDataSerializers.f_135035_);

	public SoulDismantleEntity(EntityType<? extends SoulDismantleEntity> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.f_19811_ = true;
		this.m_20242_(true);
	}

	public SoulDismantleEntity(PlayMessages.SpawnEntity packet, Level world) { this(ModEntities.SOUL_DISMANTLE.get(), world); }

	/** Visual arc/cross slash (palette 0). */
	public static SoulDismantleEntity soulSlash(ServerLevel level, double x, double y, double z, float yawDeg, float maxRadius, int lifeTicks, float arcDeg, int style, float tiltDeg) { return soulSlash(level, x, y, z, yawDeg, maxRadius, lifeTicks, arcDeg, style, tiltDeg, 0); }

	/** Visual arc/cross slash with an explicit palette (clamped to 0..2). Also spawns particles at the origin. */
	public static SoulDismantleEntity soulSlash(ServerLevel level, double x, double y, double z, float yawDeg,
												float maxRadius, int lifeTicks, float arcDeg, int style, float tiltDeg, int palette) {
		SoulDismantleEntity e = new SoulDismantleEntity(ModEntities.SOUL_DISMANTLE.get(), level);
		e.m_6034_(x, y, z);
		e.m_146922_(yawDeg);
		e.f_19804_.m_135381_(LIFETIME, Math.max(4, lifeTicks));
		e.f_19804_.m_135381_(RADIUS, Math.max(0.5f, maxRadius));
		e.f_19804_.m_135381_(ARC, Math.max(30f, Math.min(300f, arcDeg)));
		e.f_19804_.m_135381_(STYLE, style);
		e.f_19804_.m_135381_(TILT, tiltDeg);
		// Palette outside 0..2 is clamped, so 5 becomes 2 and -1 becomes 0.
		e.f_19804_.m_135381_(PALETTE, Math.max(0, Math.min(2, palette)));
		level.m_7967_(e);
		// A failure spawning particles is swallowed after the entity is already added, so the
		// caller still gets the slash back.
		try {
			level.m_8767_(ParticleTypes.f_123746_, x, y, z, 6, 0.5, 0.5, 0.5, 0.04);
			level.m_8767_(ParticleTypes.f_123745_, x, y, z, 3, 0.3, 0.4, 0.3, 0.01);
		} catch (Exception ignored) {}
		return e;
	}

	/** Visual arc slash with default style, tilt and palette. */
	public static SoulDismantleEntity soulSlash(ServerLevel level, double x, double y, double z, float yawDeg, float maxRadius, int lifeTicks, float arcDeg) { return soulSlash(level, x, y, z, yawDeg, maxRadius, lifeTicks, arcDeg, 0, 0f); }

	/** Soul Dismantle bolt that carves blocks along its path. */
	public static SoulDismantleEntity soulBolt(ServerLevel level, double x, double y, double z, float yawDeg, Vec3 velocity, float damage, LivingEntity owner, float visualRadius, int lifeTicks, float arcDeg, float tiltDeg, int palette) { return soulBolt(level, x, y, z, yawDeg, velocity, damage, owner, visualRadius, lifeTicks, arcDeg, tiltDeg, palette, true); }

	/**
	 * Soul Dismantle bolt — moves along its motion every tick, either carving the
	 * blocks in its path ({@code carve}) or stopping inside a solid block, and
	 * Soul-strikes the first living entity it reaches. It gives up after {@code lifeTicks}.
	 */
	public static SoulDismantleEntity soulBolt(ServerLevel level, double x, double y, double z, float yawDeg,
											   Vec3 velocity, float damage, LivingEntity owner, float visualRadius,
											   int lifeTicks, float arcDeg, float tiltDeg, int palette, boolean carve) {
		SoulDismantleEntity e = new SoulDismantleEntity(ModEntities.SOUL_DISMANTLE.get(), level);
		e.m_6034_(x, y, z);
		e.m_146922_(yawDeg);
		// Velocity is added to the position once per tick, so it is a per-tick displacement.
		e.m_20256_(velocity);
		e.f_19804_.m_135381_(LIFETIME, Math.max(4, lifeTicks));
		e.f_19804_.m_135381_(RADIUS, Math.max(0.5f, visualRadius));
		e.f_19804_.m_135381_(ARC, Math.max(30f, Math.min(300f, arcDeg)));
		// Bolts always use style 0, whatever the caller's arguments.
		e.f_19804_.m_135381_(STYLE, 0);
		e.f_19804_.m_135381_(TILT, tiltDeg);
		e.f_19804_.m_135381_(PALETTE, Math.max(0, Math.min(2, palette)));
		e.f_19804_.m_135381_(ARMED, true);
		// Damage is at least 1.
		e.f_19804_.m_135381_(DAMAGE, Math.max(1f, damage));
		// A null owner throws here, before anything is spawned. The owner string is parsed back as
		// a UUID each tick, and a bolt whose owner cannot be resolved is removed.
		e.f_19804_.m_135381_(OWNER, owner.m_20149_());
		e.f_19804_.m_135381_(CARVE, carve);
		level.m_7967_(e);
		return e;
	}

	/**
	 * Soul Dismantle Cross — two cuts with opposite tilt swept from the same
	 * origin, forming an X.
	 */
	public static void soulCross(ServerLevel sl, double x, double y, double z, float yaw, float radius, int life, float arc, float tilt) { soulCross(sl, x, y, z, yaw, radius, life, arc, tilt, 0); }

	public static void soulCross(ServerLevel sl, double x, double y, double z, float yaw, float radius, int life,
								 float arc, float tilt, int palette) {
		// Both cuts use style 1. The second has the opposite tilt and 0.9 of the radius (radius 4
		// gives 3.6), so the two arcs do not coincide.
		soulSlash(sl, x, y, z, yaw, radius, life, arc, 1, tilt, palette);
		soulSlash(sl, x, y, z, yaw, radius * 0.9f, life, arc, 1, -tilt, palette);
	}

	public int getLifetime() { return this.f_19804_.m_135370_(LIFETIME); }
	public float getMaxRadius() { return this.f_19804_.m_135370_(RADIUS); }
	public float getArc() { return this.f_19804_.m_135370_(ARC); }
	public int getStyle() { try { return this.f_19804_.m_135370_(STYLE); } catch (Exception e) { return 0; } }
	public float getTilt() { try { return this.f_19804_.m_135370_(TILT); } catch (Exception e) { return 0f; } }
	/**
	 * Like style and tilt, palette falls back to 0 if the read throws.
	 */
	public int getPalette() { try { return this.f_19804_.m_135370_(PALETTE); } catch (Exception e) { return 0; } }

	/** Yaw (deg) toward a world direction vector. */
	public static float facingYaw(Vec3 dir) {
		return (float)(Math.atan2(-dir.f_82479_, dir.f_82481_) * 57.2957763671875);
	}

	/** True when the block at the bolt's position is solid. */
	private boolean insideSolid(ServerLevel sl) {
		try {
			// Flooring before the cast keeps negative coordinates in the right block: -0.5 maps to
			// -1, while a plain cast would give 0.
			BlockPos p = new BlockPos((int) Math.floor(m_20185_()), (int) Math.floor(m_20186_()), (int) Math.floor(m_20189_()));
			// Any failure counts as not solid, so the bolt keeps flying.
			return sl.m_8055_(p).m_60804_(sl, p);
		} catch (Exception e) { return false; }
	}

	/**
	 * Breaks the breakable blocks in a cube around the bolt, some of them with cube shards.
	 * Unbreakable, barrier and domain blocks stop the bolt; logs, planks and very hard
	 * blocks are left in place. Returns true if the bolt must stop after this carve.
	 */
	private boolean carvePath(ServerLevel sl) {
		// The tag keys are rebuilt on every call, which happens every tick while a carving bolt
		// flies.
		TagKey<Block> BARRIER =
				TagKey.m_203882_(Registries.f_256747_,
						new ResourceLocation("jujutsu_kaisen", "barrier"));
		TagKey<Block> DOMAIN =
				TagKey.m_203882_(Registries.f_256747_,
						new ResourceLocation("jujutsu_kaisen", "domain_block"));
		TagKey<Block> LOGS =
				TagKey.m_203882_(Registries.f_256747_,
						new ResourceLocation("minecraft", "logs"));
		TagKey<Block> PLANKS =
				TagKey.m_203882_(Registries.f_256747_,
						new ResourceLocation("minecraft", "planks"));

		// half = half-width of the cube around the bolt → side = 2*half+1 (3 to 5 blocks).
		int half = Math.max(1, Math.min(2, Math.round(getMaxRadius() / 2.5f)));
		// Radius 4 → round(1.6) = 2 → 5-wide cube; radius 2 → 1 → 3-wide; radius 0.5 → 0, raised
		// to 1.
		int bx = (int) Math.floor(m_20185_()), by = (int) Math.floor(m_20186_()), bz = (int) Math.floor(m_20189_());
		boolean stop = false;
		// A blocking block only sets the flag, so the rest of the cube is still carved this tick
		// before the bolt ends.
		for (int dx = -half; dx <= half; dx++) for (int dy = -half; dy <= half; dy++) for (int dz = -half; dz <= half; dz++) {
			BlockPos p = new BlockPos(bx + dx, by + dy, bz + dz);
			try {
				BlockState st = sl.m_8055_(p);
				if (st.m_60795_()) continue;
				if (!st.m_60819_().m_76178_()) continue; // never touch blocks holding fluid
				float hard = st.m_60800_(sl, p);
				if (hard < 0f) { stop = true; continue; }                       // bedrock & co → plug + stop
				if (st.m_204336_(BARRIER) || st.m_204336_(DOMAIN)) { stop = true; continue; } // can't pass barriers
				if (st.m_204336_(LOGS) || st.m_204336_(PLANKS) || hard > 50f) continue;       // trees/tough → plug, never dismantle
				sl.m_46961_(p, false);
				// About 35% of broken blocks spawn a single shard.
				if (sl.f_46441_.m_188501_() < 0.35f) {
					CubeShardEntity.burst(sl, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
							1, 0.55f, st);
				}
			} catch (Exception ignored) {}
		}
		return stop;
	}

	@Override
	protected void m_8097_() {
		this.f_19804_.m_135372_(LIFETIME, 12);
		this.f_19804_.m_135372_(RADIUS, 4.0f);
		this.f_19804_.m_135372_(ARC, 140.0f);
		this.f_19804_.m_135372_(STYLE, 0);
		this.f_19804_.m_135372_(TILT, 0.0f);
		this.f_19804_.m_135372_(PALETTE, 0);
		this.f_19804_.m_135372_(ARMED, false);
		this.f_19804_.m_135372_(DAMAGE, 1.0f);
		this.f_19804_.m_135372_(OWNER, "");
		// Carving is on by default, so a bolt created without an explicit choice carves.
		this.f_19804_.m_135372_(CARVE, true);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		this.f_19804_.m_135381_(LIFETIME, tag.m_128451_("Lifetime"));
		this.f_19804_.m_135381_(RADIUS, tag.m_128457_("Radius"));
		this.f_19804_.m_135381_(ARC, tag.m_128457_("Arc"));
		this.f_19804_.m_135381_(STYLE, tag.m_128451_("Style"));
		this.f_19804_.m_135381_(TILT, tag.m_128457_("Tilt"));
		this.f_19804_.m_135381_(PALETTE, tag.m_128451_("Palette"));
		this.f_19804_.m_135381_(ARMED, tag.m_128471_("Armed"));
		this.f_19804_.m_135381_(DAMAGE, tag.m_128457_("Damage"));
		this.f_19804_.m_135381_(OWNER, tag.m_128461_("Owner"));
		// A tag with no Carve entry loads as carving, matching the default.
		this.f_19804_.m_135381_(CARVE, !tag.m_128441_("Carve") || tag.m_128471_("Carve"));
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128405_("Lifetime", getLifetime());
		tag.m_128350_("Radius", getMaxRadius());
		tag.m_128350_("Arc", getArc());
		tag.m_128405_("Style", getStyle());
		tag.m_128350_("Tilt", getTilt());
		tag.m_128405_("Palette", getPalette());
		tag.m_128379_("Armed", this.f_19804_.m_135370_(ARMED));
		tag.m_128350_("Damage", this.f_19804_.m_135370_(DAMAGE));
		tag.m_128359_("Owner", this.f_19804_.m_135370_(OWNER));
		tag.m_128379_("Carve", this.f_19804_.m_135370_(CARVE));
	}

	@Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

	@Override
	public void m_8119_() {
		super.m_8119_();
		this.m_20242_(true);
		// The client moves armed bolts itself but never expires or removes them; the server does.
		if (this.m_9236_().m_5776_()) {
			// client mirrors armed travel for smooth rendering
			if (this.f_19804_.m_135370_(ARMED)) {
				Vec3 v = this.m_20184_();
				this.m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
			}
			return;
		}
		if (this.m_9236_() instanceof ServerLevel sl) {
			if (this.f_19804_.m_135370_(ARMED)) { tickBolt(sl); return; }
			// Only visual slashes are held still; armed bolts keep their velocity.
			this.m_20334_(0, 0, 0);
			if (this.f_19797_ >= getLifetime()) this.m_146870_();
		}
	}

	/** Bolt flight: travel, expire on time, carve or stop in blocks, strike the first valid living entity. */
	private void tickBolt(ServerLevel sl) {
		Vec3 v = this.m_20184_();
		// The move happens before the lifetime check, so on its last tick the bolt moves but
		// neither carves nor strikes.
		this.m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
		if (this.f_19797_ >= getLifetime()) { this.m_146870_(); return; }
		// Carving bolts break the blocks around them and stop on unbreakable ones;
		// non-carving bolts stop as soon as they are inside a solid block.
		if (this.f_19804_.m_135370_(CARVE)) {
			// Blocks are handled before entities, so a bolt stopped by a block does not strike on
			// that tick.
			if (carvePath(sl)) { this.m_146870_(); return; }
		} else if (insideSolid(sl)) { this.m_146870_(); return; }

		Entity o = null;
		try { o = sl.m_8791_(UUID.fromString(this.f_19804_.m_135370_(OWNER))); } catch (Exception ignored) {}
		// An empty or unparsable owner, or a dead or missing caster, ends the bolt at once.
		if (!(o instanceof LivingEntity caster) || !caster.m_6084_()) { this.m_146870_(); return; }

		// Hit cube extends 1.4 blocks on each side of the bolt, 2.8 blocks wide.
		AABB head = new AABB(m_20185_() - 1.4, m_20186_() - 1.4, m_20189_() - 1.4, m_20185_() + 1.4, m_20186_() + 1.4, m_20189_() + 1.4);
		for (Entity ent : sl.m_6443_(Entity.class, head, e -> true)) {
			// Skipped entities do not use up the bolt; it keeps flying and can still hit another
			// target.
			if (!(ent instanceof LivingEntity t) || ent == caster || !t.m_6084_()) continue;
			if (t instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
			if (t.m_7307_(caster)) continue;
			try {
				ModuloYujiSkillsUtil.soulStrike(sl, caster, t, this.f_19804_.m_135370_(DAMAGE));
				t.f_19864_ = true; // mark the target's motion for syncing
				// The strike may already have killed the target, so the flesh burst is placed at
				// half its height.
				if (!t.m_6084_()) { // killed → soul-cut cosmetic burst
					CubeShardEntity.burstFlesh(sl, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.5, t.m_20189_(), 6, 0.9);
				}
			} catch (Exception ignored) {}
			// The bolt is removed after the first valid target, even if the strike threw.
			this.m_146870_();
			return;
		}
	}

	@Override public AABB m_6921_() {
		float m = getMaxRadius() + 4;
		return new AABB(m_20185_() - m, m_20186_() - 4, m_20189_() - m, m_20185_() + m, m_20186_() + 6, m_20189_() + m);
	}
	public boolean m_6097_() { return false; }
	@Override public boolean m_6087_() { return false; }
	@Override public boolean m_6469_(DamageSource src, float amt) { return false; }
}
