/*
 * Runs a per-tick server pass that joins a caster's Red orb and a fully grown Blue orb into a
 * purple blast, and also drives the small "mini blue" orbs. onWorldTick first walks every Red orb:
 * each counts idle ticks and is discarded once idle too long unless its caster is still charging
 * Blue. Otherwise it periodically searches for a Blue of exact final radius owned by the same
 * caster, which startSpinningMerge pairs with it. Later ticks run tickSpinningMerge until
 * createHollowNuke checks the caster and calls spawnNuke. A second pass moves Blue orbs through
 * grow, wait and rise phases, with all state kept in each entity's persistent NBT.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.BlueOrbEntity;
import com.Lansano.jujutsu_origins.entity.RedOrbEntity;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.entity.BlueentityEntity;
import net.mcreator.jujutsukaisen.entity.HollowpurpleEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public class RedBlueDetectionProcedure {

	/**
	 * Half-width of the cube searched around a Red orb, so the box spans 160 blocks per axis and
	 * its corners reach about 138.6 blocks away.
	 */
	private static final double DETECTION_RANGE = 80.0;
	/**
	 * Radius that phase-0 growth ends on (2 + 16). isBlueV2Managed accepts any radius at or above
	 * it, but isBlueV2 requires exactly this value for a Blue to be merge-eligible.
	 */
	private static final int BLUE_V2_RADIUS = 18;
	/**
	 * A Red orb is discarded on the tick its idle count reaches 61, unless its caster is still
	 * lining up a Blue.
	 */
	private static final int RED_IDLE_WINDOW = 60;

	/**
	 * The approach phase stops on a ring at 0.9 of this, 12.6 blocks from the centre, and the
	 * spiral then shrinks from 14.0 toward ORBIT_RADIUS_MERGE.
	 */
	private static final double ORBIT_RADIUS_START  = 14.0;
	/**
	 * The merge fires once the spiral radius is within 0.05 of this value.
	 */
	private static final double ORBIT_RADIUS_MERGE  = 0.6;
	/**
	 * Largest distance a Red orb moves toward the approach ring in one tick.
	 */
	private static final double APPROACH_SPEED      = 2.5;
	/**
	 * Spin length in ticks. Progress is spinTick/150, cubed, so tick 75 gives 0.125 and a radius
	 * of 14 - 13.4*0.125 = 12.325.
	 */
	private static final int    SPIN_TICKS_MAX      = 150;
	/**
	 * Radians added to the spin angle per tick. At p3 = 0.125 the speed is 0.05 + 2.15*0.125 ≈
	 * 0.319.
	 */
	private static final double SPIN_SPEED_START    = 0.05;
	private static final double SPIN_SPEED_MAX      = 2.2;
	/**
	 * Added to the stored orbit centre on every spin tick, including approach ticks, so 150 ticks
	 * lift the centre 7.5 blocks.
	 */
	private static final double CENTER_RISE_PER_TICK = 0.05;

	// Mini Blue constants
	private static final int    MINI_ORBIT_PLAYER_TICKS = 80;
	/**
	 * Length of phase 1, after which the mini blue despawns. With the 80 ticks of phase 0, an orb
	 * lives 140 ticks in total.
	 */
	private static final int    MINI_ORBIT_TARGET_TICKS = 60;
	/**
	 * Distance along the owner's look vector to the point that phase 1 orbits and attacks.
	 */
	private static final double MINI_TARGET_DIST        = 10.0;

	// ─────────────────────────────────────────────────────────────────────────
	//  Keep BlueV2-managed orbs alive by resetting their tick counter
	// ─────────────────────────────────────────────────────────────────────────
	public static void protectBlueV2Ticks(ServerLevel serverLevel) {
		for (Entity e : serverLevel.m_8583_()) {
			if (e instanceof BlueentityEntity blue && isBlueV2Managed(blue)) {
				// Holding the counter below 5 means managed orbs never see a count above 5. Orbs
				// that fail isBlueV2Managed are left untouched.
				if (blue.f_19797_ >= 5) blue.f_19797_ = 0;
			}
		}
	}

	/**
	 * An orb counts as managed if its radius is at least 18 or any of the five flags is set; a
	 * missing flag reads as false.
	 */
	private static boolean isBlueV2Managed(BlueentityEntity blue) {
		CompoundTag nbt = blue.getPersistentData();
		boolean isV2 = blue.m_20088_().m_135370_(BlueentityEntity.DATA_raddius) >= BLUE_V2_RADIUS;
		return isV2
			|| nbt.m_128471_("merge_candidate")
			|| nbt.m_128471_("bluev2_rising")
			|| nbt.m_128471_("in_merge")
			|| nbt.m_128471_("blue_anchor")
			|| nbt.m_128471_("mini_blue");
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  MAIN TICK
	// ─────────────────────────────────────────────────────────────────────────
	public static void onWorldTick(LevelAccessor world) {
		// Only server levels are processed, so client worlds return at once.
		if (world.m_5776_() || !(world instanceof ServerLevel serverLevel)) return;

		// ── RED ORB PASS ─────────────────────────────────────────────────────
		List<Entity> entities = new ArrayList<>();
		// A snapshot is iterated so that discarding orbs and spawning the purple entity inside the
		// loop don't change the sequence being walked.
		serverLevel.m_8583_().forEach(entities::add);

		for (Entity entity : entities) {
			if (!(entity instanceof RedOrbEntity)) continue;

			// Once merging, an orb skips idle counting and detection; tickSpinningMerge controls
			// it until the blast or an abort.
			if (entity.getPersistentData().m_128471_("spinning_merge")) {
				tickSpinningMerge(serverLevel, entity);
				continue;
			}

			// An absent counter reads as 0, so the first tick stores 1.
			int idle = entity.getPersistentData().m_128451_("red_idle_ticks") + 1;
			entity.getPersistentData().m_128405_("red_idle_ticks", idle);

			// The counter keeps climbing while the caster is still charging, so the discard
			// happens on the first tick past 60 that this check fails.
			if (idle > RED_IDLE_WINDOW && !isCasterLiningUpBlue(serverLevel, entity)) {
				entity.m_146870_();
				continue;
			}

			// A failed search stores 5. The next five ticks count it down to 0, and the search
			// runs again on the sixth.
			int cooldown = entity.getPersistentData().m_128451_("red_blue_check_cooldown");
			if (cooldown > 0) {
				entity.getPersistentData().m_128405_("red_blue_check_cooldown", cooldown - 1);
			} else {
				checkForBlueInteraction(serverLevel, entity);
			}
		}

		// ── BLUE ORB PASS ────────────────────────────────────────────────────
		List<Entity> blueOrbs = new ArrayList<>();
		// A fresh snapshot is taken after the Red pass has run.
		serverLevel.m_8583_().forEach(blueOrbs::add);

		for (Entity e : blueOrbs) {
			// Both Blue kinds reach this point, but a BlueOrbEntity is handled only when tagged
			// mini_blue. Otherwise it is skipped at the BlueentityEntity check below.
			if (!(e instanceof BlueentityEntity) && !(e instanceof BlueOrbEntity)) continue;
			CompoundTag nbt = e.getPersistentData();
			boolean inMerge = nbt.m_128471_("in_merge");

			// ── Mini Blue: custom movement entirely ──────────────────────────
			if (nbt.m_128471_("mini_blue")) {
				tickMiniBlue(serverLevel, e, nbt);
				continue;
			}

			if (!(e instanceof BlueentityEntity blue)) continue;

			if (isBlueV2Managed(blue) && blue.f_19797_ >= 5) blue.f_19797_ = 0;

			// Only unmerged orbs flagged as candidate or rising advance through the phases. A
			// merging Blue is instead positioned each tick by its Red partner.
			if (inMerge || (!nbt.m_128471_("merge_candidate") && !nbt.m_128471_("bluev2_rising")))
				continue;

			// Lifetime counts every processed tick. Past 240 the orb emits extra particles, and
			// past 1200 it is discarded.
			nbt.m_128405_("bluev2_lifetime", nbt.m_128451_("bluev2_lifetime") + 1);
			int lifetime = nbt.m_128451_("bluev2_lifetime");
			if (lifetime > 1200) {
				blue.m_146870_();
				continue;
			}
			if (lifetime > 240) {
				serverLevel.m_8767_(
					JujutsuKaisenModParticleTypes.BLUEPARTICLE_2.get(),
					blue.m_20185_(), blue.m_20186_(), blue.m_20189_(),
					2, 0.4, 0.4, 0.4, 0.01);
			}

			// Phase 0: travel along the stored direction while the radius grows
			if (nbt.m_128471_("bluev2_phase0")) {
				// Each tick the orb moves 0.6 times the stored direction. Its radius is 2 +
				// floor(16*min(1, t/20)), so t = 10 gives 10 and t ≥ 20 gives 18. After 30 ticks
				// phase 0 ends and the tick resets.
				int t = nbt.m_128451_("bluev2_tick");
				double dx = nbt.m_128459_("bluev2_dir_x");
				double dy = nbt.m_128459_("bluev2_dir_y");
				double dz = nbt.m_128459_("bluev2_dir_z");
				blue.m_6027_(blue.m_20185_() + dx * 0.6, blue.m_20186_() + dy * 0.6, blue.m_20189_() + dz * 0.6);
				blue.m_20256_(Vec3.f_82478_);
				int radius = blue.m_20088_().m_135370_(BlueentityEntity.DATA_raddius);
				int newRadius = 2 + (int)(16.0 * Math.min(1.0, t / 20.0));
				if (newRadius != radius) blue.m_20088_().m_135381_(BlueentityEntity.DATA_raddius, newRadius);
				t++;
				nbt.m_128405_("bluev2_tick", t);
				if (t >= 30) { nbt.m_128379_("bluev2_phase0", false); nbt.m_128405_("bluev2_tick", 0); }
			}
			else if (nbt.m_128451_("bluev2_phase") == 1 || nbt.m_128451_("bluev2_phase") == 0) {
				int t = nbt.m_128451_("bluev2_tick");
				t++;
				nbt.m_128405_("bluev2_tick", t);
				if (t >= 60) {
					// Phase 1 finished — start Phase 2 rising
					nbt.m_128405_("bluev2_phase", 2);
					nbt.m_128405_("bluev2_tick", 0);
					nbt.m_128379_("bluev2_rising", true);
				}
			}
			else if (nbt.m_128471_("bluev2_rising")) {
				// The target height is the stored value, or 14 above the current height when that
				// is ≤ 0. The orb climbs 0.05 per tick, clamped at the target, and clears the flag
				// once it arrives.
				double riseY = nbt.m_128459_("bluev2_rise_y");
				if (riseY <= 0) riseY = blue.m_20186_() + 14.0;
				double newY = blue.m_20186_() + 0.05;
				if (newY >= riseY) newY = riseY;
				blue.m_6027_(blue.m_20185_(), newY, blue.m_20189_());
				blue.m_20256_(Vec3.f_82478_);
				if (blue.m_20186_() >= riseY) nbt.m_128379_("bluev2_rising", false);
			}

			// Every processed orb re-marks itself as a candidate. After 300 ticks the flag and
			// counter are cleared, but a still-rising orb is processed again next tick and
			// restarts the count at 1.
			nbt.m_128379_("merge_candidate", true);
			if (blue.f_19797_ >= 5) blue.f_19797_ = 0;
			nbt.m_128405_("candidate_tick", nbt.m_128451_("candidate_tick") + 1);
			if (nbt.m_128451_("candidate_tick") > 300) {
				nbt.m_128379_("merge_candidate", false);
				nbt.m_128473_("candidate_tick");
			}
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  MINI BLUE
	// ─────────────────────────────────────────────────────────────────────────
	private static void tickMiniBlue(ServerLevel world, Entity blue, CompoundTag nbt) {
		// Mini blues get the same counter reset as managed Blue orbs.
		if (blue.f_19797_ >= 5) blue.f_19797_ = 0;

		// Find owner
		Entity owner = null;
		// A missing or malformed mini_owner makes fromString throw, which leaves owner null. The
		// orb is then discarded below, as it is when the owner is not alive.
		try { owner = world.m_8791_(UUID.fromString(nbt.m_128461_("mini_owner"))); } catch (Exception e) { }
		if (owner == null || !owner.m_6084_()) { blue.m_146870_(); return; }

		// All motion state comes from NBT each tick. mini_phase 0 means orbiting the owner, and
		// any other value runs the target phase.
		int    phase  = nbt.m_128451_("mini_phase");
		int    t      = nbt.m_128451_("mini_tick");
		double angle  = nbt.m_128459_("mini_angle");
		double radius = nbt.m_128459_("mini_radius");
		double height = nbt.m_128459_("mini_height");
		double rise   = nbt.m_128459_("mini_rise");
		double speed  = nbt.m_128459_("mini_speed");
		boolean dir   = nbt.m_128471_("mini_dir");

		// mini_dir picks the spin direction: true adds speed to the angle each tick, false
		// subtracts it.
		double spin = dir ? speed : -speed;
		double px = owner.m_20185_(), py = owner.m_20186_(), pz = owner.m_20189_();

		if (phase == 0) {
			// ── Phase 0: Tight orbit above player + slowly rise ──────────────
			angle += spin;
			nbt.m_128347_("mini_angle", angle);

			// The orbit centre follows the owner each tick and climbs t*rise. With rise 0.02, t =
			// 50 adds 1 block on top of 0.7 + height.
			double cy = py + 0.7 + height + (t * rise);
			double ox = px + Math.cos(angle) * radius;
			double oz = pz + Math.sin(angle) * radius;
			blue.m_6027_(ox, cy, oz);
			blue.m_20256_(Vec3.f_82478_);

			// Particles: compact Jujutsu-blue swirl
			spawnMiniBlueParticles(world, ox, cy, oz);

			// Sound pulse every 10 ticks
			if (t % 10 == 0) {
				world.m_6263_(null, ox, cy, oz,
					SoundEvents.f_11895_, SoundSource.PLAYERS, 0.3f, 1.6f);
			}

			t++;
			nbt.m_128405_("mini_tick", t);
			// After 80 ticks phase 1 begins, and its tick counter restarts at 0 on the next world
			// tick.
			if (t >= MINI_ORBIT_PLAYER_TICKS) {
				// Switch to phase 1: orbit toward target
				nbt.m_128405_("mini_phase", 1);
				nbt.m_128405_("mini_tick", 0);
				world.m_6263_(null, px, py, pz,
					SoundEvents.f_11894_, SoundSource.PLAYERS, 0.8f, 1.2f);
			}
			// Returning here keeps phase-0 ticks from also running the target logic.
			return;
		}

		// ── Phase 1: Orbit target at MINI_TARGET_DIST ────────────────────────
		// Project a point MINI_TARGET_DIST blocks in player's look direction
		Vec3 look = owner.m_20154_();
		// The target is 10 blocks along the look vector from the owner's position, raised by 0.8
		// times the owner's height value.
		double tx = px + look.f_82479_ * MINI_TARGET_DIST;
		double ty = py + owner.m_20206_() * 0.8 + look.f_82480_ * MINI_TARGET_DIST;
		double tz = pz + look.f_82481_ * MINI_TARGET_DIST;

		// Orbit around target in a tight spiral
		angle += spin * 1.4;
		nbt.m_128347_("mini_angle", angle);

		// The orbit is 0.8 of mini_radius wide, with a vertical bob of ±0.6 that runs two cycles
		// per revolution.
		double orbitY = ty + Math.sin(angle * 2.0) * 0.6 + height;
		double orbitX = tx + Math.cos(angle) * radius * 0.8;
		double orbitZ = tz + Math.sin(angle) * radius * 0.8;

		// Smoothly lerp toward orbit point for a nice flying feel
		double move = Math.min(1.0, 0.12 + t * 0.02);
		double nx = blue.m_20185_() + (orbitX - blue.m_20185_()) * move;
		double ny = blue.m_20186_() + (orbitY - blue.m_20186_()) * move;
		double nz = blue.m_20189_() + (orbitZ - blue.m_20189_()) * move;
		blue.m_6027_(nx, ny, nz);
		blue.m_20256_(Vec3.f_82478_);

		// Particles at current pos
		spawnMiniBlueParticles(world, nx, ny, nz);

		// Every 2 ticks: suck blocks + damage
		if (t % 2 == 0) {
			// Block suction radius 3 around target
			miniBlueSuckBlocks(world, tx, ty, tz);
			// Damage every other tick
			miniBlueDamage(world, blue, owner, tx, ty, tz);
		}

		// Sound pulse every 8 ticks
		if (t % 8 == 0) {
			world.m_6263_(null, nx, ny, nz,
				SoundEvents.f_11895_, SoundSource.PLAYERS, 0.5f, 0.9f);
		}

		t++;
		nbt.m_128405_("mini_tick", t);
		// The despawn sound plays at the last computed position, just before the orb is discarded.
		if (t >= MINI_ORBIT_TARGET_TICKS) {
			// Despawn with burst sound
			world.m_6263_(null, nx, ny, nz,
				SoundEvents.f_11896_, SoundSource.PLAYERS, 0.6f, 0.8f);
			blue.m_146870_();
		}
	}

	private static void miniBlueSuckBlocks(ServerLevel world, double cx, double cy, double cz) {
		int r = 3;
		// Offsets are taken around the floored centre, and only those with x²+y²+z² ≤ 9 count,
		// which is up to 123 positions.
		int bx0 = (int) Math.floor(cx), by0 = (int) Math.floor(cy), bz0 = (int) Math.floor(cz);
		for (int bx = -r; bx <= r; bx++) {
			for (int by = -r; by <= r; by++) {
				for (int bz = -r; bz <= r; bz++) {
					int d2 = bx*bx + by*by + bz*bz;
					if (d2 > r*r) continue;
					// Positions at or below one block above the level's minimum height are never
					// touched.
					if (by0 + by <= world.m_141937_() + 1) continue;
					BlockPos pos = new BlockPos(bx0+bx, by0+by, bz0+bz);
					BlockState bs = world.m_8055_(pos);
					if (bs.m_60795_()) continue;
					// Blocks whose default state carries the no_break_block tag are skipped. The
					// rest are destroyed, with drops disabled.
					if (bs.m_60734_().m_49966_()
							.m_204336_(BlockTags.create(new ResourceLocation("jujutsu_kaisen:no_break_block")))) continue;
					world.m_46961_(pos, false);
				}
			}
		}
	}

	private static void miniBlueDamage(ServerLevel world, Entity blue, Entity owner,
									   double cx, double cy, double cz) {
		double radius = 3.0;
		// Targets are found in a cube of half-width 3, not a sphere. The orb, its owner, dead
		// entities and non-living entities are all excluded.
		AABB box = new AABB(cx-radius, cy-radius, cz-radius, cx+radius, cy+radius, cz+radius);
		List<Entity> targets = world.m_6443_(Entity.class, box,
			e -> e != blue && e != owner && e.m_6084_() && e instanceof LivingEntity);
		for (Entity target : targets) {
			// The damage type is looked up for each target. If the key is absent from the
			// registry, no damage is dealt; otherwise each hit deals 6.
			world.m_9598_().m_6632_(Registries.f_268580_).flatMap(r ->
				r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
					new ResourceLocation("jujutsu_kaisen:bluedamage_1")))).ifPresent(holder ->
				target.m_6469_(new DamageSource(holder, blue, owner), 6));
		}
	}

	private static void spawnMiniBlueParticles(ServerLevel world, double x, double y, double z) {
		int blueR = 80, blueG = 140, blueB = 255;
		// The particle colour comes from shared map-level variables, so each channel is written
		// and synced before the coloured particle is spawned.
		JujutsuKaisenModVariables.MapVariables.get(world).ParticleR = blueR;
		JujutsuKaisenModVariables.MapVariables.get(world).syncData(world);
		JujutsuKaisenModVariables.MapVariables.get(world).ParticleG = blueG;
		JujutsuKaisenModVariables.MapVariables.get(world).syncData(world);
		JujutsuKaisenModVariables.MapVariables.get(world).ParticleB = blueB;
		JujutsuKaisenModVariables.MapVariables.get(world).syncData(world);
		world.m_8767_(JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(),
			x, y, z, 4, 0.15, 0.15, 0.15, 0.06);
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  RED ORB DETECTION
	// ─────────────────────────────────────────────────────────────────────────
	private static void checkForBlueInteraction(ServerLevel world, Entity redEntity) {
		String casterUUID = redEntity.getPersistentData().m_128461_("caster_uuid");
		// A blank or unparseable caster id returns without setting a cooldown, so the search is
		// retried on the next tick.
		if (casterUUID.isEmpty()) return;

		Entity caster;
		try { caster = world.m_8791_(UUID.fromString(casterUUID)); } catch (Exception e) { return; }
		if (caster == null) return;

		AABB searchBox = new AABB(
			redEntity.m_20185_() - DETECTION_RANGE, redEntity.m_20186_() - DETECTION_RANGE, redEntity.m_20189_() - DETECTION_RANGE,
			redEntity.m_20185_() + DETECTION_RANGE, redEntity.m_20186_() + DETECTION_RANGE, redEntity.m_20189_() + DETECTION_RANGE);

		// A match must have exactly the final radius, a "UUID" tag equal to the Red's caster_uuid,
		// and no in_merge flag. That flag stops a second Red from claiming a Blue that is already
		// paired.
		List<Entity> blueOrbs = world.m_6443_(Entity.class, searchBox, e ->
			e instanceof BlueentityEntity
			&& isBlueV2(e)
			&& e.getPersistentData().m_128461_("UUID").equals(casterUUID)
			&& !e.getPersistentData().m_128471_("in_merge")
		);

		if (blueOrbs.isEmpty()) {
			redEntity.getPersistentData().m_128405_("red_blue_check_cooldown", 5);
			return;
		}

		// Chooses the Blue nearest to the Red by squared distance.
		Entity targetBlue = blueOrbs.stream()
			.min(Comparator.comparingDouble(e -> e.m_20280_(redEntity)))
			.orElse(null);
		if (targetBlue == null) return;

		startSpinningMerge(world, redEntity, targetBlue, caster);
	}

	private static boolean isBlueV2(Entity blue) {
		if (!(blue instanceof BlueentityEntity)) return false;
		// Requiring equality means a Blue still growing in phase 0 is not eligible.
		return blue.m_20088_().m_135370_(BlueentityEntity.DATA_raddius) == BLUE_V2_RADIUS;
	}

	private static boolean isCasterLiningUpBlue(ServerLevel world, Entity red) {
		String uuid = red.getPersistentData().m_128461_("caster_uuid");
		// Returns true only for a living, alive caster that has the Blue2 flag, or whose
		// capability shows charge_blue or Technique_Number 8. A missing capability or any
		// exception counts as false, so an idle Red is then discarded.
		if (uuid.isEmpty()) return false;
		Entity caster;
		try { caster = world.m_8791_(UUID.fromString(uuid)); } catch (Exception e) { return false; }
		if (!(caster instanceof LivingEntity le) || !caster.m_6084_()) return false;
		if (caster.getPersistentData().m_128471_("Blue2")) return true;
		try {
			Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
				le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
			if (opt.isEmpty()) return false;
			JujutsuKaisenModVariables.PlayerVariables cap = opt.get();
			return cap.charge_blue || cap.Technique_Number == 8;
		} catch (Exception e) { return false; }
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  SPINNING MERGE LOGIC
	// ─────────────────────────────────────────────────────────────────────────
	private static void startSpinningMerge(ServerLevel world, Entity red, Entity blue, Entity caster) {
		CompoundTag blueNBT = blue.getPersistentData();
		// The Blue is marked merging and anchored, which takes it out of the Blue phase logic. Its
		// motion is zeroed and its no-gravity flag set so that only tickSpinningMerge moves it.
		blueNBT.m_128379_("in_merge", true);
		blueNBT.m_128379_("merge_candidate", false);
		blueNBT.m_128379_("blue_anchor", true);
		blueNBT.m_128359_("merge_partner", red.m_20149_());
		blueNBT.m_128359_("caster_uuid", caster.m_20149_());
		blue.m_20256_(Vec3.f_82478_);
		blue.m_20242_(true);

		CompoundTag redNBT = red.getPersistentData();
		double cx = blue.m_20185_(), cy = blue.m_20186_(), cz = blue.m_20189_();
		double dx = red.m_20185_()-cx, dz = red.m_20189_()-cz;
		// Using atan2(dz, dx) means cos and sin of the angle point back toward the Red. A Red 5
		// blocks along +x from the Blue gives angle 0.
		double startAngle = Math.atan2(dz, dx);

		// The orbit centre is frozen at the Blue's current position. From here on the Red's NBT
		// drives both orbs.
		redNBT.m_128379_("spinning_merge", true);
		redNBT.m_128379_("blue_anchor", false);
		redNBT.m_128379_("spin_approach", true);
		redNBT.m_128359_("merge_partner", blue.m_20149_());
		redNBT.m_128359_("caster_uuid", caster.m_20149_());
		redNBT.m_128405_("spin_tick", 0);
		redNBT.m_128347_("spin_angle", startAngle);
		redNBT.m_128347_("orbit_center_x", cx);
		redNBT.m_128347_("orbit_center_y", cy);
		redNBT.m_128347_("orbit_center_z", cz);
		red.m_20256_(Vec3.f_82478_);
		red.m_20242_(true);

		world.m_8767_(ParticleTypes.f_123796_, cx, cy, cz, 5, 1.0, 1.0, 1.0, 0.0);
		world.m_8767_(ParticleTypes.f_123813_, cx, cy, cz, 1, 0, 0, 0, 0);
		world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz),
			SoundEvents.f_11894_, SoundSource.HOSTILE, 3.0f, 0.4f);
		world.m_5594_(null, BlockPos.m_274561_(cx, cy, cz),
			SoundEvents.f_12090_, SoundSource.HOSTILE, 2.0f, 0.6f);
	}

	private static void tickSpinningMerge(ServerLevel world, Entity entity) {
		CompoundTag nbt = entity.getPersistentData();
		Entity partner;
		try { partner = world.m_8791_(UUID.fromString(nbt.m_128461_("merge_partner"))); }
		catch (Exception e) { abortMerge(entity, nbt); return; }
		if (partner == null || !partner.m_6084_()) { abortMerge(entity, nbt); return; }

		if (partner.f_19797_ >= 5) partner.f_19797_ = 0;

		int spinTick = nbt.m_128451_("spin_tick");
		double cx = nbt.m_128459_("orbit_center_x");
		// The centre rises 0.05 per tick and is written back, and the Blue is teleported onto it
		// so both orbs climb together.
		double cy = nbt.m_128459_("orbit_center_y") + CENTER_RISE_PER_TICK;
		double cz = nbt.m_128459_("orbit_center_z");
		nbt.m_128347_("orbit_center_y", cy);

		partner.m_6027_(cx, cy, cz);
		partner.m_20256_(Vec3.f_82478_);
		partner.m_20242_(true);

		if (nbt.m_128471_("spin_approach")) {
			Vec3 toBlue = new Vec3(cx-entity.m_20185_(), cy-entity.m_20186_(), cz-entity.m_20189_());
			double dist = toBlue.m_82553_();
			double approachTarget = ORBIT_RADIUS_START * 0.9;
			// The approach ring is 12.6 blocks out, and arrival is accepted within 13.4. On
			// arrival the Red snaps onto the ring at its current bearing and falls through to the
			// spin code on the same tick, which moves it again.
			if (dist <= approachTarget + 0.8) {
				double curAngle = Math.atan2(entity.m_20189_()-cz, entity.m_20185_()-cx);
				nbt.m_128347_("spin_angle", curAngle);
				nbt.m_128379_("spin_approach", false);
				entity.m_6027_(cx + Math.cos(curAngle)*approachTarget, cy, cz + Math.sin(curAngle)*approachTarget);
				entity.m_20256_(Vec3.f_82478_);
			} else {
				// The step is min(2.5, dist - 12.6): from 30 blocks away it moves 2.5, and from 14
				// away it moves 1.4, landing on the ring. Approach ticks also advance spin_tick
				// and use up the spin budget.
				Vec3 step = toBlue.m_82541_().m_82490_(Math.min(APPROACH_SPEED, dist-approachTarget));
				entity.m_6027_(entity.m_20185_()+step.f_82479_, entity.m_20186_()+step.f_82480_, entity.m_20189_()+step.f_82481_);
				entity.m_20256_(Vec3.f_82478_);
				spawnRedOrbiterParticles(world, entity, partner, cx, cy, cz, dist, 0.0, spinTick);
				nbt.m_128405_("spin_tick", spinTick+1);
				return;
			}
		}

		double progress      = Math.min(1.0, (double) spinTick / SPIN_TICKS_MAX);
		double p3            = progress * progress * progress;
		// Cubic easing keeps the orbit wide and slow for most of the spin and collapses it near
		// the end. At tick 150 the radius reaches 0.6 and the speed 2.2.
		double currentRadius = lerp(ORBIT_RADIUS_START, ORBIT_RADIUS_MERGE, p3);
		double spinSpeed     = lerp(SPIN_SPEED_START,   SPIN_SPEED_MAX,     p3);

		double angle = nbt.m_128459_("spin_angle") + spinSpeed;
		nbt.m_128347_("spin_angle", angle);

		// The bob runs four cycles per revolution, and its amplitude is a quarter of the current
		// radius, so it fades as the orbit closes.
		double vertBob = Math.sin(angle * 4.0) * (currentRadius * 0.25);
		double newX = cx + Math.cos(angle)*currentRadius;
		double newY = cy + vertBob;
		double newZ = cz + Math.sin(angle)*currentRadius;
		entity.m_6027_(newX, newY, newZ);
		entity.m_20256_(Vec3.f_82478_);

		spawnRedOrbiterParticles(world, entity, partner, cx, cy, cz, currentRadius, progress, spinTick);
		spawnBlueCrackleParticles(world, cx, cy, cz, progress, spinTick);

		// A radius of 0.65 or less needs p3 ≥ 0.9963, which spinTick first meets at 150, so both
		// conditions first hold on the same tick.
		if (currentRadius <= ORBIT_RADIUS_MERGE + 0.05 || spinTick >= SPIN_TICKS_MAX) {
			createHollowNuke(world, entity, partner);
		} else {
			nbt.m_128405_("spin_tick", spinTick+1);
		}
	}

	private static void spawnRedOrbiterParticles(ServerLevel world, Entity red, Entity blue,
												 double cx, double cy, double cz,
												 double radius, double progress, int tick) {
		double rx = red.m_20185_(), ry = red.m_20186_(), rz = red.m_20189_();
		// Particle counts scale with progress: the tail goes from 3 at the start to 15 at the end.
		// Above 0.75 progress an extra particle fires every 6 ticks.
		int tailCount = 3 + (int)(progress * 12);
		world.m_8767_(JujutsuKaisenModParticleTypes.REDPARTICLE_2.get(),
			rx, ry, rz, tailCount, 0.15, 0.1, 0.15, 0.04 + progress*0.08);
		world.m_8767_(JujutsuKaisenModParticleTypes.REDPARTICLE_1.get(),
			rx, ry, rz, 2 + (int)(progress*6), 0.2, 0.2, 0.2, 0.02);
		if (progress > 0.75 && tick % 6 == 0)
			world.m_8767_(ParticleTypes.f_123796_, rx, ry, rz, 1, 0, 0, 0, 0);
	}

	private static void spawnBlueCrackleParticles(ServerLevel world, double x, double y, double z,
												  double progress, int tick) {
		world.m_8767_(ParticleTypes.f_123760_,
			x, y, z, 10 + (int)(progress*20), 1.0+progress*0.8, 1.0+progress*0.8, 1.0+progress*0.8, 0);
		if (tick % 3 == 0) {
			int arcCount = 4 + (int)(progress * 8);
			for (int i = 0; i < arcCount; i++) {
				double a = Math.random() * Math.PI * 2;
				double r = 1.5 + Math.random() * (progress * 2.0);
				world.m_8767_(JujutsuKaisenModParticleTypes.BLUEPARTICLE_2.get(),
					x + Math.cos(a)*r, y + (Math.random()-0.5)*r, z + Math.sin(a)*r,
					1, 0.05, 0.05, 0.05, 0.0);
			}
		}
		if (tick % 4 == 0) {
			for (int i = 0; i < 4; i++) {
				double a = Math.random() * Math.PI * 2;
				double r = 1.0 + Math.random() * (2.0 + progress*2.0);
				world.m_8767_(JujutsuKaisenModParticleTypes.BLUEPARTICLE_3.get(),
					x + Math.cos(a)*r, y + 0.2 + Math.random()*1.5, z + Math.sin(a)*r, 1, 0.05, 0.2, 0.05, 0.0);
			}
		}
	}

	private static void createHollowNuke(ServerLevel world, Entity red, Entity blue) {
		// The merge point is the Blue's position, read before either orb is discarded.
		double mergeX = blue.m_20185_(), mergeY = blue.m_20186_(), mergeZ = blue.m_20189_();
		String casterUUID = red.getPersistentData().m_128461_("caster_uuid");
		Entity caster;
		try { caster = world.m_8791_(UUID.fromString(casterUUID)); } catch (Exception e) { caster = null; }

		// If the caster can't be found or is not alive, both orbs are discarded and no blast
		// happens.
		if (caster == null || !caster.m_6084_()) { red.m_146870_(); blue.m_146870_(); return; }

		// A player who fails the strict check gets a status message, and the merge ends without a
		// blast.
		if (caster instanceof ServerPlayer sp && !GojoBlueV2Util.canUseHollowNukeStrict(sp)) {
			sp.m_5661_(Component.m_237115_("msg.jujutsu_origins.hollow_nuke_locked"), true);
			red.m_146870_(); blue.m_146870_();
			return;
		}

		int strLevel = 0;
		// strLevel is that effect's amplifier, so amplifier 0 gives 400 HP and damage, and
		// amplifier 1 gives 440.
		if (caster instanceof LivingEntity le && le.m_21023_(MobEffects.f_19600_))
			strLevel = le.m_21124_(MobEffects.f_19600_).m_19564_();
		double HP     = 400 + strLevel * 40;
		double damage = 400 + strLevel * 40;

		// The orbs are discarded before the blast spawns, and the advancement is granted only
		// after a successful spawn call.
		red.m_146870_();
		blue.m_146870_();
		spawnNuke(world, mergeX, mergeY, mergeZ, damage, HP);
		if (caster instanceof ServerPlayer sp) GojoBlueV2Util.grantHollowNukeAdvancement(sp);
	}

	public static void spawnNuke(ServerLevel world, double mergeX, double mergeY, double mergeZ,
								 double damage, double HP) {
		world.m_8767_(ParticleTypes.f_123796_,
			mergeX, mergeY, mergeZ, 15, 1.5, 1.5, 1.5, 0.0);
		world.m_8767_(ParticleTypes.f_123813_,
			mergeX, mergeY, mergeZ, 3, 1.0, 1.0, 1.0, 0.0);

		// Draws three flat rings of radius 3, 11 and 19, each with 48 particles 7.5° apart,
		// followed by a tilted loop of 60 points that is 5 wide and 2.5 tall.
		for (int ring = 0; ring < 3; ring++) {
			double r = 3.0 + ring * 8.0;
			for (int i = 0; i < 48; i++) {
				double a = Math.toRadians(360.0 * i / 48.0);
				world.m_8767_(
					JujutsuKaisenModParticleTypes.CURSED_ENERGYPURPLE.get(),
					mergeX + Math.cos(a)*r, mergeY + 0.2, mergeZ + Math.sin(a)*r,
					1, 0.1, 0.1, 0.1, 0.02);
			}
		}
		for (int i = 0; i < 360; i += 6) {
			double rad = Math.toRadians(i);
			world.m_8767_(ParticleTypes.f_123771_,
				mergeX + Math.cos(rad)*5, mergeY + Math.sin(rad)*2.5, mergeZ + Math.sin(rad)*5,
				2, 0.2, 0.2, 0.2, 0.0);
		}

		world.m_5594_(null, BlockPos.m_274561_(mergeX,mergeY,mergeZ), SoundEvents.f_11892_, SoundSource.HOSTILE, 5.0f, 0.5f);
		world.m_5594_(null, BlockPos.m_274561_(mergeX,mergeY,mergeZ), SoundEvents.f_12089_, SoundSource.HOSTILE, 4.0f, 0.7f);
		world.m_5594_(null, BlockPos.m_274561_(mergeX,mergeY,mergeZ), SoundEvents.f_11668_, SoundSource.HOSTILE, 3.0f, 0.4f);
		world.m_5594_(null, BlockPos.m_274561_(mergeX,mergeY,mergeZ), SoundEvents.f_12556_, SoundSource.HOSTILE, 4.0f, 0.6f);
		// The custom sound is looked up by id, and any failure is swallowed so that the entity
		// spawn below still runs.
		try {
			SoundEvent purple = ForgeRegistries.SOUND_EVENTS.getValue(
				new ResourceLocation("jujutsu_kaisen:purple_sound"));
			world.m_5594_(null, BlockPos.m_274561_(mergeX,mergeY,mergeZ), purple, SoundSource.HOSTILE, 3.0f, 1.0f);
		} catch (Exception ignored) { }

		Entity purpleEnt = ((EntityType<?>) JujutsuKaisenModEntities.HOLLOWPURPLE.get())
			.m_262451_(world, null, (Consumer) null, BlockPos.m_274561_(mergeX,mergeY,mergeZ),
				MobSpawnType.MOB_SUMMONED, false, false);

		if (purpleEnt != null) {
			purpleEnt.m_20242_(true);
			purpleEnt.m_20256_(Vec3.f_82478_);
			purpleEnt.m_20331_(true);
			purpleEnt.f_19794_ = true;
			if (purpleEnt instanceof Mob mob) mob.m_21557_(true);

			// Stores the computed damage, a scale of 10 and a zeroed tick and motion in the new
			// entity's persistent tags.
			CompoundTag nbt = purpleEnt.getPersistentData();
			nbt.m_128359_("UUID", "");
			nbt.m_128379_("Stop_Motion", true);
			nbt.m_128379_("hollow_nuke", true);
			nbt.m_128347_("MX", 0.0); nbt.m_128347_("MY", 0.0); nbt.m_128347_("MZ", 0.0);
			nbt.m_128347_("damage_amount", damage);
			nbt.m_128347_("hollow_nuke_scale", 10.0);
			nbt.m_128405_("hollow_nuke_tick", 0);

			if (purpleEnt instanceof HollowpurpleEntity living) {
				// Max health is raised before health is set, because setting health clamps it to
				// the current maximum. Each attribute is only set when the entity has it.
				if (living.m_21204_().m_22171_(Attributes.f_22276_))
					living.m_21051_(Attributes.f_22276_).m_22100_(HP);
				living.m_21153_((float) HP);
				if (living.m_21204_().m_22171_(JujutsuKaisenModAttributes.SCALL.get()))
					living.m_21051_(JujutsuKaisenModAttributes.SCALL.get()).m_22100_(1.0);
			}
			world.m_7967_(purpleEnt);
		}
	}

	private static void abortMerge(Entity entity, CompoundTag nbt) {
		// Clears only the Red's merge tags; spin_approach and caster_uuid stay. The idle counter
		// keeps its pre-merge value, so idle checks resume on the next tick.
		nbt.m_128473_("spinning_merge");
		nbt.m_128473_("merge_partner");
		nbt.m_128473_("spin_tick");
		nbt.m_128473_("spin_angle");
		nbt.m_128473_("orbit_center_x");
		nbt.m_128473_("orbit_center_y");
		nbt.m_128473_("orbit_center_z");
		nbt.m_128473_("blue_anchor");
	}

	private static double lerp(double a, double b, double t) {
		// Clamps t to [0, 1] before interpolating, so lerp(14, 0.6, 0.5) = 7.3 and any t above 1
		// returns b.
		return a + (b - a) * Math.max(0, Math.min(1, t));
	}
}
