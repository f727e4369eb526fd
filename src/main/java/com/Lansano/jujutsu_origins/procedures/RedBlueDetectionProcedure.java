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
import net.minecraft.core.particles.SimpleParticleType;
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

	private static final double DETECTION_RANGE = 80.0;
	private static final int BLUE_V2_RADIUS = 18;
	private static final int RED_IDLE_WINDOW = 60;

	private static final double ORBIT_RADIUS_START  = 14.0;
	private static final double ORBIT_RADIUS_MERGE  = 0.6;
	private static final double APPROACH_SPEED      = 2.5;
	private static final int    SPIN_TICKS_MAX      = 150;
	private static final double SPIN_SPEED_START    = 0.05;
	private static final double SPIN_SPEED_MAX      = 2.2;
	private static final double CENTER_RISE_PER_TICK = 0.05;

	// Mini Blue constants
	private static final int    MINI_ORBIT_PLAYER_TICKS = 80;
	private static final int    MINI_ORBIT_TARGET_TICKS = 60;
	private static final double MINI_TARGET_DIST        = 10.0;

	// ─────────────────────────────────────────────────────────────────────────
	//  Keep BlueV2-managed orbs alive by resetting their tick counter
	// ─────────────────────────────────────────────────────────────────────────
	public static void protectBlueV2Ticks(ServerLevel serverLevel) {
		// Managed orbs keep tickCount between 0 and 5. Anything in the entity keyed on tickCount
		// never sees it pass 5.
		for (Entity e : serverLevel.getAllEntities()) {
			if (e instanceof BlueentityEntity blue && isBlueV2Managed(blue)) {
				if (blue.tickCount >= 5) blue.tickCount = 0;
			}
		}
	}

	private static boolean isBlueV2Managed(BlueentityEntity blue) {
		CompoundTag nbt = blue.getPersistentData();
		// Managed means radius 18 or more, or any lifecycle flag. Merge targeting in isBlueV2
		// needs exactly 18.
		boolean isV2 = blue.getEntityData().get(BlueentityEntity.DATA_raddius) >= BLUE_V2_RADIUS;
		return isV2
			|| nbt.getBoolean("merge_candidate")
			|| nbt.getBoolean("bluev2_rising")
			|| nbt.getBoolean("in_merge")
			|| nbt.getBoolean("blue_anchor")
			|| nbt.getBoolean("mini_blue");
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  MAIN TICK
	// ─────────────────────────────────────────────────────────────────────────
	public static void onWorldTick(LevelAccessor world) {
		if (world.isClientSide() || !(world instanceof ServerLevel serverLevel)) return;

		// ── RED ORB PASS ─────────────────────────────────────────────────────
		List<Entity> entities = new ArrayList<>();
		// The loop works on a snapshot, because it discards entities and can spawn the nuke while
		// iterating.
		serverLevel.getAllEntities().forEach(entities::add);

		for (Entity entity : entities) {
			if (!(entity instanceof RedOrbEntity)) continue;

			// Spinning reds skip idle counting, so a merge in progress is never discarded as idle.
			if (entity.getPersistentData().getBoolean("spinning_merge")) {
				tickSpinningMerge(serverLevel, entity);
				continue;
			}

			// red_idle_ticks is never reset here. After 60 ticks, every tick re-checks the caster,
			// and the red goes the first tick the caster stops lining up Blue.
			int idle = entity.getPersistentData().getInt("red_idle_ticks") + 1;
			entity.getPersistentData().putInt("red_idle_ticks", idle);

			if (idle > RED_IDLE_WINDOW && !isCasterLiningUpBlue(serverLevel, entity)) {
				entity.discard();
				continue;
			}

			// After a failed search the cooldown is 5, so searches run every 6th tick.
			int cooldown = entity.getPersistentData().getInt("red_blue_check_cooldown");
			if (cooldown > 0) {
				entity.getPersistentData().putInt("red_blue_check_cooldown", cooldown - 1);
			} else {
				checkForBlueInteraction(serverLevel, entity);
			}
		}

		// ── BLUE ORB PASS ────────────────────────────────────────────────────
		List<Entity> blueOrbs = new ArrayList<>();
		// A fresh snapshot is taken rather than reusing the first, because the red pass may have
		// discarded orbs or spawned entities.
		serverLevel.getAllEntities().forEach(blueOrbs::add);

		for (Entity e : blueOrbs) {
			if (!(e instanceof BlueentityEntity) && !(e instanceof BlueOrbEntity)) continue;
			CompoundTag nbt = e.getPersistentData();
			boolean inMerge = nbt.getBoolean("in_merge");

			// ── Mini Blue: custom movement entirely ──────────────────────────
			if (nbt.getBoolean("mini_blue")) {
				// Mini Blue is checked before the type filter, so a BlueOrbEntity can be a mini.
				// Every other BlueOrbEntity is skipped below.
				tickMiniBlue(serverLevel, e, nbt);
				continue;
			}

			if (!(e instanceof BlueentityEntity blue)) continue;

			if (isBlueV2Managed(blue) && blue.tickCount >= 5) blue.tickCount = 0;

			// Only orbs still in their V2 cycle get the lifetime and phase logic. Merging orbs are
			// driven by their red partner instead.
			if (inMerge || (!nbt.getBoolean("merge_candidate") && !nbt.getBoolean("bluev2_rising")))
				continue;

			nbt.putInt("bluev2_lifetime", nbt.getInt("bluev2_lifetime") + 1);
			int lifetime = nbt.getInt("bluev2_lifetime");
			// An orb is discarded on its 1201st counted tick, and trails particles after tick 240.
			if (lifetime > 1200) {
				blue.discard();
				continue;
			}
			if (lifetime > 240) {
				serverLevel.sendParticles(
					(SimpleParticleType) JujutsuKaisenModParticleTypes.BLUEPARTICLE_2.get(),
					blue.getX(), blue.getY(), blue.getZ(),
					2, 0.4, 0.4, 0.4, 0.01);
			}

			// Phase 0: travel along the stored direction while the radius grows
			if (nbt.getBoolean("bluev2_phase0")) {
				int t = nbt.getInt("bluev2_tick");
				double dx = nbt.getDouble("bluev2_dir_x");
				double dy = nbt.getDouble("bluev2_dir_y");
				double dz = nbt.getDouble("bluev2_dir_z");
				// Each phase-0 tick moves the orb 0.6 × the stored direction, so 30 ticks cover 18
				// × its length.
				blue.moveTo(blue.getX() + dx * 0.6, blue.getY() + dy * 0.6, blue.getZ() + dz * 0.6);
				blue.setDeltaMovement(Vec3.ZERO);
				int radius = blue.getEntityData().get(BlueentityEntity.DATA_raddius);
				// Radius grows from 2 at t=0 to 10 at t=10, and holds at 18 from t=20 on. Only
				// from then does isBlueV2's exact match make the orb a merge target.
				int newRadius = 2 + (int)(16.0 * Math.min(1.0, t / 20.0));
				if (newRadius != radius) blue.getEntityData().set(BlueentityEntity.DATA_raddius, newRadius);
				t++;
				nbt.putInt("bluev2_tick", t);
				if (t >= 30) { nbt.putBoolean("bluev2_phase0", false); nbt.putInt("bluev2_tick", 0); }
			}
			else if (nbt.getInt("bluev2_phase") == 1 || nbt.getInt("bluev2_phase") == 0) {
				// An orb with no bluev2_phase tag reads 0 and also waits here. After 60 ticks it
				// moves to phase 2 and starts rising.
				int t = nbt.getInt("bluev2_tick");
				t++;
				nbt.putInt("bluev2_tick", t);
				if (t >= 60) {
					// Phase 1 finished — start Phase 2 rising
					nbt.putInt("bluev2_phase", 2);
					nbt.putInt("bluev2_tick", 0);
					nbt.putBoolean("bluev2_rising", true);
				}
			}
			else if (nbt.getBoolean("bluev2_rising")) {
				// A stored target at or below 0 counts as unset. The fallback of 14 above the
				// current Y is not stored.
				double riseY = nbt.getDouble("bluev2_rise_y");
				if (riseY <= 0) riseY = blue.getY() + 14.0;
				double newY = blue.getY() + 0.05;
				if (newY >= riseY) newY = riseY;
				blue.moveTo(blue.getX(), newY, blue.getZ());
				blue.setDeltaMovement(Vec3.ZERO);
				if (blue.getY() >= riseY) nbt.putBoolean("bluev2_rising", false);
			}

			// Candidacy is re-asserted each tick. After 300 ticks it is cleared and the counter
			// reset. A still-rising orb re-enters and counts again from 0; any other orb drops out
			// of this pass on the next tick.
			nbt.putBoolean("merge_candidate", true);
			if (blue.tickCount >= 5) blue.tickCount = 0;
			nbt.putInt("candidate_tick", nbt.getInt("candidate_tick") + 1);
			if (nbt.getInt("candidate_tick") > 300) {
				nbt.putBoolean("merge_candidate", false);
				nbt.remove("candidate_tick");
			}
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  MINI BLUE
	// ─────────────────────────────────────────────────────────────────────────
	private static void tickMiniBlue(ServerLevel world, Entity blue, CompoundTag nbt) {
		if (blue.tickCount >= 5) blue.tickCount = 0;

		// Find owner
		Entity owner = null;
		// A missing or malformed mini_owner leaves owner null, and the mini is removed.
		try { owner = world.getEntity(UUID.fromString(nbt.getString("mini_owner"))); } catch (Exception e) { }
		if (owner == null || !owner.isAlive()) { blue.discard(); return; }

		int    phase  = nbt.getInt("mini_phase");
		int    t      = nbt.getInt("mini_tick");
		double angle  = nbt.getDouble("mini_angle");
		double radius = nbt.getDouble("mini_radius");
		double height = nbt.getDouble("mini_height");
		double rise   = nbt.getDouble("mini_rise");
		double speed  = nbt.getDouble("mini_speed");
		boolean dir   = nbt.getBoolean("mini_dir");

		double spin = dir ? speed : -speed;
		double px = owner.getX(), py = owner.getY(), pz = owner.getZ();

		if (phase == 0) {
			// ── Phase 0: Tight orbit above player + slowly rise ──────────────
			angle += spin;
			nbt.putDouble("mini_angle", angle);

			// In phase 0 the orbit height grows linearly. It sits 0.7 + mini_height above the
			// owner's feet and rises mini_rise per tick.
			double cy = py + 0.7 + height + (t * rise);
			double ox = px + Math.cos(angle) * radius;
			double oz = pz + Math.sin(angle) * radius;
			blue.moveTo(ox, cy, oz);
			blue.setDeltaMovement(Vec3.ZERO);

			// Particles: compact Jujutsu-blue swirl
			spawnMiniBlueParticles(world, ox, cy, oz);

			// Sound pulse every 10 ticks
			if (t % 10 == 0) {
				world.playSound(null, ox, cy, oz,
					SoundEvents.ENDER_DRAGON_HURT, SoundSource.PLAYERS, 0.3f, 1.6f);
			}

			t++;
			nbt.putInt("mini_tick", t);
			// Phase 0 lasts 80 ticks, with sound pulses at t = 0, 10, …, 70.
			if (t >= MINI_ORBIT_PLAYER_TICKS) {
				// Switch to phase 1: orbit toward target
				nbt.putInt("mini_phase", 1);
				nbt.putInt("mini_tick", 0);
				world.playSound(null, px, py, pz,
					SoundEvents.ENDER_DRAGON_GROWL, SoundSource.PLAYERS, 0.8f, 1.2f);
			}
			return;
		}

		// ── Phase 1: Orbit target at MINI_TARGET_DIST ────────────────────────
		// Project a point MINI_TARGET_DIST blocks in player's look direction
		Vec3 look = owner.getLookAngle();
		// The target is 10 blocks along the look vector. It is measured from the feet, lifted by
		// 0.8 of the owner's height.
		double tx = px + look.x * MINI_TARGET_DIST;
		double ty = py + owner.getBbHeight() * 0.8 + look.y * MINI_TARGET_DIST;
		double tz = pz + look.z * MINI_TARGET_DIST;

		// Orbit around target in a tight spiral
		angle += spin * 1.4;
		nbt.putDouble("mini_angle", angle);

		double orbitY = ty + Math.sin(angle * 2.0) * 0.6 + height;
		double orbitX = tx + Math.cos(angle) * radius * 0.8;
		double orbitZ = tz + Math.sin(angle) * radius * 0.8;

		// Smoothly lerp toward orbit point for a nice flying feel
		double move = Math.min(1.0, 0.12 + t * 0.02);
		// The lerp factor 0.12 + 0.02t reaches 1.0 at t=44. From then on the mini snaps to the
		// orbit point each tick.
		double nx = blue.getX() + (orbitX - blue.getX()) * move;
		double ny = blue.getY() + (orbitY - blue.getY()) * move;
		double nz = blue.getZ() + (orbitZ - blue.getZ()) * move;
		blue.moveTo(nx, ny, nz);
		blue.setDeltaMovement(Vec3.ZERO);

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
			world.playSound(null, nx, ny, nz,
				SoundEvents.ENDER_DRAGON_HURT, SoundSource.PLAYERS, 0.5f, 0.9f);
		}

		// Suction and damage run on even t only: 30 times over the 60-tick phase.
		t++;
		nbt.putInt("mini_tick", t);
		if (t >= MINI_ORBIT_TARGET_TICKS) {
			// Despawn with burst sound
			world.playSound(null, nx, ny, nz,
				SoundEvents.ENDER_DRAGON_SHOOT, SoundSource.PLAYERS, 0.6f, 0.8f);
			blue.discard();
		}
	}

	private static void miniBlueSuckBlocks(ServerLevel world, double cx, double cy, double cz) {
		int r = 3;
		int bx0 = (int) Math.floor(cx), by0 = (int) Math.floor(cy), bz0 = (int) Math.floor(cz);
		for (int bx = -r; bx <= r; bx++) {
			for (int by = -r; by <= r; by++) {
				for (int bz = -r; bz <= r; bz++) {
					int d2 = bx*bx + by*by + bz*bz;
					// Only blocks within a sphere of radius 3 are taken, checked as squared
					// distance ≤ 9. The damage box is a cube of the same half-width.
					if (d2 > r*r) continue;
					// The two lowest layers of the world are never broken.
					if (by0 + by <= world.getMinBuildHeight() + 1) continue;
					BlockPos pos = new BlockPos(bx0+bx, by0+by, bz0+bz);
					BlockState bs = world.getBlockState(pos);
					if (bs.isAir()) continue;
					// The tag is tested on the block's default state, so every state of a tagged
					// block is protected.
					if (bs.getBlock().defaultBlockState()
							.is(BlockTags.create(new ResourceLocation("jujutsu_kaisen:no_break_block")))) continue;
					world.destroyBlock(pos, false);
				}
			}
		}
	}

	private static void miniBlueDamage(ServerLevel world, Entity blue, Entity owner,
									   double cx, double cy, double cz) {
		double radius = 3.0;
		AABB box = new AABB(cx-radius, cy-radius, cz-radius, cx+radius, cy+radius, cz+radius);
		List<Entity> targets = world.getEntitiesOfClass(Entity.class, box,
			e -> e != blue && e != owner && e.isAlive() && e instanceof LivingEntity);
		for (Entity target : targets) {
			// If the damage type is not registered, no damage is dealt and nothing is reported.
			world.registryAccess().registry(Registries.DAMAGE_TYPE).flatMap(r ->
				r.getHolder(ResourceKey.create(Registries.DAMAGE_TYPE,
					new ResourceLocation("jujutsu_kaisen:bluedamage_1")))).ifPresent(holder ->
				target.hurt(new DamageSource(holder, blue, owner), 6));
		}
	}

	private static void spawnMiniBlueParticles(ServerLevel world, double x, double y, double z) {
		int blueR = 80, blueG = 140, blueB = 255;
		// These map variables are world-wide. Each call overwrites whatever colour was set last
		// and syncs after every field.
		JujutsuKaisenModVariables.MapVariables.get(world).ParticleR = blueR;
		JujutsuKaisenModVariables.MapVariables.get(world).syncData(world);
		JujutsuKaisenModVariables.MapVariables.get(world).ParticleG = blueG;
		JujutsuKaisenModVariables.MapVariables.get(world).syncData(world);
		JujutsuKaisenModVariables.MapVariables.get(world).ParticleB = blueB;
		JujutsuKaisenModVariables.MapVariables.get(world).syncData(world);
		world.sendParticles((SimpleParticleType) JujutsuKaisenModParticleTypes.PARTICLECOLOR.get(),
			x, y, z, 4, 0.15, 0.15, 0.15, 0.06);
	}

	// ─────────────────────────────────────────────────────────────────────────
	//  RED ORB DETECTION
	// ─────────────────────────────────────────────────────────────────────────
	private static void checkForBlueInteraction(ServerLevel world, Entity redEntity) {
		String casterUUID = redEntity.getPersistentData().getString("caster_uuid");
		if (casterUUID.isEmpty()) return;

		Entity caster;
		try { caster = world.getEntity(UUID.fromString(casterUUID)); } catch (Exception e) { return; }
		if (caster == null) return;

		AABB searchBox = new AABB(
			redEntity.getX() - DETECTION_RANGE, redEntity.getY() - DETECTION_RANGE, redEntity.getZ() - DETECTION_RANGE,
			redEntity.getX() + DETECTION_RANGE, redEntity.getY() + DETECTION_RANGE, redEntity.getZ() + DETECTION_RANGE);

		// A blue qualifies only if its "UUID" tag equals the red's caster_uuid string exactly and
		// it is not already merging.
		List<Entity> blueOrbs = world.getEntitiesOfClass(Entity.class, searchBox, e ->
			e instanceof BlueentityEntity
			&& isBlueV2(e)
			&& e.getPersistentData().getString("UUID").equals(casterUUID)
			&& !e.getPersistentData().getBoolean("in_merge")
		);

		if (blueOrbs.isEmpty()) {
			redEntity.getPersistentData().putInt("red_blue_check_cooldown", 5);
			return;
		}

		// The nearest qualifying blue wins, compared by squared distance. The list is non-empty
		// here.
		Entity targetBlue = blueOrbs.stream()
			.min(Comparator.comparingDouble(e -> e.distanceToSqr(redEntity)))
			.orElse(null);
		if (targetBlue == null) return;

		startSpinningMerge(world, redEntity, targetBlue, caster);
	}

	private static boolean isBlueV2(Entity blue) {
		if (!(blue instanceof BlueentityEntity)) return false;
		return blue.getEntityData().get(BlueentityEntity.DATA_raddius) == BLUE_V2_RADIUS;
	}

	private static boolean isCasterLiningUpBlue(ServerLevel world, Entity red) {
		String uuid = red.getPersistentData().getString("caster_uuid");
		if (uuid.isEmpty()) return false;
		Entity caster;
		try { caster = world.getEntity(UUID.fromString(uuid)); } catch (Exception e) { return false; }
		// A dead or non-living caster lets the idle red expire.
		if (!(caster instanceof LivingEntity le) || !caster.isAlive()) return false;
		// The Blue2 flag alone keeps the red alive. Otherwise the capability must be present with
		// charge_blue set or Technique_Number 8.
		if (caster.getPersistentData().getBoolean("Blue2")) return true;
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
		// Setting in_merge excludes this blue from other reds' searches and from the blue pass.
		blueNBT.putBoolean("in_merge", true);
		blueNBT.putBoolean("merge_candidate", false);
		blueNBT.putBoolean("blue_anchor", true);
		blueNBT.putString("merge_partner", red.getStringUUID());
		blueNBT.putString("caster_uuid", caster.getStringUUID());
		blue.setDeltaMovement(Vec3.ZERO);
		blue.setNoGravity(true);

		CompoundTag redNBT = red.getPersistentData();
		double cx = blue.getX(), cy = blue.getY(), cz = blue.getZ();
		double dx = red.getX()-cx, dz = red.getZ()-cz;
		// The start angle is the red's bearing from the blue, so the approach begins on the red's
		// own side.
		double startAngle = Math.atan2(dz, dx);

		redNBT.putBoolean("spinning_merge", true);
		redNBT.putBoolean("blue_anchor", false);
		redNBT.putBoolean("spin_approach", true);
		redNBT.putString("merge_partner", blue.getStringUUID());
		redNBT.putString("caster_uuid", caster.getStringUUID());
		redNBT.putInt("spin_tick", 0);
		redNBT.putDouble("spin_angle", startAngle);
		redNBT.putDouble("orbit_center_x", cx);
		redNBT.putDouble("orbit_center_y", cy);
		redNBT.putDouble("orbit_center_z", cz);
		red.setDeltaMovement(Vec3.ZERO);
		red.setNoGravity(true);

		world.sendParticles(ParticleTypes.CLOUD, cx, cy, cz, 5, 1.0, 1.0, 1.0, 0.0);
		world.sendParticles(ParticleTypes.EXPLOSION, cx, cy, cz, 1, 0, 0, 0, 0);
		world.playSound(null, BlockPos.containing(cx, cy, cz),
			SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 3.0f, 0.4f);
		world.playSound(null, BlockPos.containing(cx, cy, cz),
			SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.HOSTILE, 2.0f, 0.6f);
	}

	private static void tickSpinningMerge(ServerLevel world, Entity entity) {
		CompoundTag nbt = entity.getPersistentData();
		Entity partner;
		try { partner = world.getEntity(UUID.fromString(nbt.getString("merge_partner"))); }
		catch (Exception e) { abortMerge(entity, nbt); return; }
		if (partner == null || !partner.isAlive()) { abortMerge(entity, nbt); return; }

		if (partner.tickCount >= 5) partner.tickCount = 0;

		int spinTick = nbt.getInt("spin_tick");
		double cx = nbt.getDouble("orbit_center_x");
		// The orbit centre climbs 0.05 per tick. Over a full 150-tick spiral that is 7.5 blocks
		// above where the merge started.
		double cy = nbt.getDouble("orbit_center_y") + CENTER_RISE_PER_TICK;
		double cz = nbt.getDouble("orbit_center_z");
		nbt.putDouble("orbit_center_y", cy);

		// The blue is pinned to the centre every tick, which makes the red the only driver of the
		// merge. Its tickCount is held low as well.
		partner.moveTo(cx, cy, cz);
		partner.setDeltaMovement(Vec3.ZERO);
		partner.setNoGravity(true);

		if (nbt.getBoolean("spin_approach")) {
			Vec3 toBlue = new Vec3(cx-entity.getX(), cy-entity.getY(), cz-entity.getZ());
			double dist = toBlue.length();
			double approachTarget = ORBIT_RADIUS_START * 0.9;
			// The approach aims for 14 × 0.9 = 12.6 blocks from the centre. Anything within 13.4
			// snaps straight onto that circle at the red's current bearing, and the spiral begins
			// on the same tick.
			if (dist <= approachTarget + 0.8) {
				double curAngle = Math.atan2(entity.getZ()-cz, entity.getX()-cx);
				nbt.putDouble("spin_angle", curAngle);
				nbt.putBoolean("spin_approach", false);
				entity.moveTo(cx + Math.cos(curAngle)*approachTarget, cy, cz + Math.sin(curAngle)*approachTarget);
				entity.setDeltaMovement(Vec3.ZERO);
			} else {
				// The step is capped at 2.5 blocks and at the distance left to 12.6, so the red
				// never overshoots inside the approach circle.
				Vec3 step = toBlue.normalize().scale(Math.min(APPROACH_SPEED, dist-approachTarget));
				entity.moveTo(entity.getX()+step.x, entity.getY()+step.y, entity.getZ()+step.z);
				entity.setDeltaMovement(Vec3.ZERO);
				spawnRedOrbiterParticles(world, entity, partner, cx, cy, cz, dist, 0.0, spinTick);
				nbt.putInt("spin_tick", spinTick+1);
				return;
			}
		}

		// Approach ticks also advance spin_tick, so a long approach starts the spiral part-way
		// through. For example, 20 approach ticks start it at progress 20/150 ≈ 0.13.
		double progress      = Math.min(1.0, (double) spinTick / SPIN_TICKS_MAX);
		double p3            = progress * progress * progress;
		// The cubic ease keeps the orbit wide for most of the run and closes it late. At the
		// halfway mark, progress 0.5 gives p3 = 0.125, radius 14 − 13.4·0.125 ≈ 12.33 and spin
		// 0.05 + 2.15·0.125 ≈ 0.32 rad per tick.
		double currentRadius = lerp(ORBIT_RADIUS_START, ORBIT_RADIUS_MERGE, p3);
		double spinSpeed     = lerp(SPIN_SPEED_START,   SPIN_SPEED_MAX,     p3);

		double angle = nbt.getDouble("spin_angle") + spinSpeed;
		nbt.putDouble("spin_angle", angle);

		// The bob amplitude is a quarter of the radius: 3.5 blocks at the start, 0.15 at merge.
		double vertBob = Math.sin(angle * 4.0) * (currentRadius * 0.25);
		double newX = cx + Math.cos(angle)*currentRadius;
		double newY = cy + vertBob;
		double newZ = cz + Math.sin(angle)*currentRadius;
		entity.moveTo(newX, newY, newZ);
		entity.setDeltaMovement(Vec3.ZERO);

		spawnRedOrbiterParticles(world, entity, partner, cx, cy, cz, currentRadius, progress, spinTick);
		spawnBlueCrackleParticles(world, cx, cy, cz, progress, spinTick);

		// The radius reaches 0.65 only when p3 ≥ 0.9963. At tick 149 the radius is still about
		// 0.87, so in practice both conditions trip together at tick 150.
		if (currentRadius <= ORBIT_RADIUS_MERGE + 0.05 || spinTick >= SPIN_TICKS_MAX) {
			createHollowNuke(world, entity, partner);
		} else {
			nbt.putInt("spin_tick", spinTick+1);
		}
	}

	private static void spawnRedOrbiterParticles(ServerLevel world, Entity red, Entity blue,
												 double cx, double cy, double cz,
												 double radius, double progress, int tick) {
		double rx = red.getX(), ry = red.getY(), rz = red.getZ();
		int tailCount = 3 + (int)(progress * 12);
		world.sendParticles((SimpleParticleType) JujutsuKaisenModParticleTypes.REDPARTICLE_2.get(),
			rx, ry, rz, tailCount, 0.15, 0.1, 0.15, 0.04 + progress*0.08);
		world.sendParticles((SimpleParticleType) JujutsuKaisenModParticleTypes.REDPARTICLE_1.get(),
			rx, ry, rz, 2 + (int)(progress*6), 0.2, 0.2, 0.2, 0.02);
		if (progress > 0.75 && tick % 6 == 0)
			world.sendParticles(ParticleTypes.CLOUD, rx, ry, rz, 1, 0, 0, 0, 0);
	}

	private static void spawnBlueCrackleParticles(ServerLevel world, double x, double y, double z,
												  double progress, int tick) {
		world.sendParticles(ParticleTypes.PORTAL,
			x, y, z, 10 + (int)(progress*20), 1.0+progress*0.8, 1.0+progress*0.8, 1.0+progress*0.8, 0);
		if (tick % 3 == 0) {
			int arcCount = 4 + (int)(progress * 8);
			for (int i = 0; i < arcCount; i++) {
				double a = Math.random() * Math.PI * 2;
				double r = 1.5 + Math.random() * (progress * 2.0);
				world.sendParticles((SimpleParticleType) JujutsuKaisenModParticleTypes.BLUEPARTICLE_2.get(),
					x + Math.cos(a)*r, y + (Math.random()-0.5)*r, z + Math.sin(a)*r,
					1, 0.05, 0.05, 0.05, 0.0);
			}
		}
		if (tick % 4 == 0) {
			for (int i = 0; i < 4; i++) {
				double a = Math.random() * Math.PI * 2;
				double r = 1.0 + Math.random() * (2.0 + progress*2.0);
				world.sendParticles((SimpleParticleType) JujutsuKaisenModParticleTypes.BLUEPARTICLE_3.get(),
					x + Math.cos(a)*r, y + 0.2 + Math.random()*1.5, z + Math.sin(a)*r, 1, 0.05, 0.2, 0.05, 0.0);
			}
		}
	}

	private static void createHollowNuke(ServerLevel world, Entity red, Entity blue) {
		// The merge point is read before the blue is discarded.
		double mergeX = blue.getX(), mergeY = blue.getY(), mergeZ = blue.getZ();
		String casterUUID = red.getPersistentData().getString("caster_uuid");
		Entity caster;
		try { caster = world.getEntity(UUID.fromString(casterUUID)); } catch (Exception e) { caster = null; }

		// No nuke spawns without a living caster. Both orbs are removed either way.
		if (caster == null || !caster.isAlive()) { red.discard(); blue.discard(); return; }

		// Only players face the unlock check. Other casters skip it.
		if (caster instanceof ServerPlayer sp && !GojoBlueV2Util.canUseHollowNukeStrict(sp)) {
			sp.displayClientMessage(Component.translatable("msg.jujutsu_origins.hollow_nuke_locked"), true);
			red.discard(); blue.discard();
			return;
		}

		int strLevel = 0;
		if (caster instanceof LivingEntity le && le.hasEffect(MobEffects.DAMAGE_BOOST))
			strLevel = le.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier();
		double HP     = 400 + strLevel * 40;
		double damage = 400 + strLevel * 40;

		red.discard();
		blue.discard();
		spawnNuke(world, mergeX, mergeY, mergeZ, damage, HP);
		if (caster instanceof ServerPlayer sp) GojoBlueV2Util.grantHollowNukeAdvancement(sp);
	}

	public static void spawnNuke(ServerLevel world, double mergeX, double mergeY, double mergeZ,
								 double damage, double HP) {
		world.sendParticles(ParticleTypes.CLOUD,
			mergeX, mergeY, mergeZ, 15, 1.5, 1.5, 1.5, 0.0);
		world.sendParticles(ParticleTypes.EXPLOSION,
			mergeX, mergeY, mergeZ, 3, 1.0, 1.0, 1.0, 0.0);

		for (int ring = 0; ring < 3; ring++) {
			// The rings have radii 3, 11 and 19, with 48 points each, 7.5° apart.
			double r = 3.0 + ring * 8.0;
			for (int i = 0; i < 48; i++) {
				double a = Math.toRadians(360.0 * i / 48.0);
				world.sendParticles(
					(SimpleParticleType) JujutsuKaisenModParticleTypes.CURSED_ENERGYPURPLE.get(),
					mergeX + Math.cos(a)*r, mergeY + 0.2, mergeZ + Math.sin(a)*r,
					1, 0.1, 0.1, 0.1, 0.02);
			}
		}
		for (int i = 0; i < 360; i += 6) {
			double rad = Math.toRadians(i);
			world.sendParticles(ParticleTypes.WITCH,
				mergeX + Math.cos(rad)*5, mergeY + Math.sin(rad)*2.5, mergeZ + Math.sin(rad)*5,
				2, 0.2, 0.2, 0.2, 0.0);
		}

		world.playSound(null, BlockPos.containing(mergeX,mergeY,mergeZ), SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.HOSTILE, 5.0f, 0.5f);
		world.playSound(null, BlockPos.containing(mergeX,mergeY,mergeZ), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.HOSTILE, 4.0f, 0.7f);
		world.playSound(null, BlockPos.containing(mergeX,mergeY,mergeZ), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 3.0f, 0.4f);
		world.playSound(null, BlockPos.containing(mergeX,mergeY,mergeZ), SoundEvents.WITHER_DEATH, SoundSource.HOSTILE, 4.0f, 0.6f);
		try {
			SoundEvent purple = ForgeRegistries.SOUND_EVENTS.getValue(
				new ResourceLocation("jujutsu_kaisen:purple_sound"));
			world.playSound(null, BlockPos.containing(mergeX,mergeY,mergeZ), purple, SoundSource.HOSTILE, 3.0f, 1.0f);
		} catch (Exception ignored) { }

		Entity purpleEnt = ((EntityType<?>) JujutsuKaisenModEntities.HOLLOWPURPLE.get())
			.spawn(world, null, (Consumer) null, BlockPos.containing(mergeX,mergeY,mergeZ),
				MobSpawnType.MOB_SUMMONED, false, false);

		if (purpleEnt != null) {
			purpleEnt.setNoGravity(true);
			purpleEnt.setDeltaMovement(Vec3.ZERO);
			purpleEnt.setInvulnerable(true);
			purpleEnt.noPhysics = true;
			if (purpleEnt instanceof Mob mob) mob.setNoAi(true);

			CompoundTag nbt = purpleEnt.getPersistentData();
			nbt.putString("UUID", "");
			nbt.putBoolean("Stop_Motion", true);
			nbt.putBoolean("hollow_nuke", true);
			nbt.putDouble("MX", 0.0); nbt.putDouble("MY", 0.0); nbt.putDouble("MZ", 0.0);
			nbt.putDouble("damage_amount", damage);
			nbt.putDouble("hollow_nuke_scale", 10.0);
			nbt.putInt("hollow_nuke_tick", 0);

			if (purpleEnt instanceof HollowpurpleEntity living) {
				if (living.getAttributes().hasAttribute(Attributes.MAX_HEALTH))
					living.getAttribute(Attributes.MAX_HEALTH).setBaseValue(HP);
				// Health is set after max health is raised. If the entity lacks that attribute,
				// health is limited by its existing maximum.
				living.setHealth((float) HP);
				if (living.getAttributes().hasAttribute(JujutsuKaisenModAttributes.SCALL.get()))
					living.getAttribute(JujutsuKaisenModAttributes.SCALL.get()).setBaseValue(1.0);
			}
			world.addFreshEntity(purpleEnt);
		}
	}

	private static void abortMerge(Entity entity, CompoundTag nbt) {
		// Only the red's tags are cleared. It returns to the normal pass with its stored idle
		// count.
		nbt.remove("spinning_merge");
		nbt.remove("merge_partner");
		nbt.remove("spin_tick");
		nbt.remove("spin_angle");
		nbt.remove("orbit_center_x");
		nbt.remove("orbit_center_y");
		nbt.remove("orbit_center_z");
		nbt.remove("blue_anchor");
	}

	private static double lerp(double a, double b, double t) {
		// t is clamped to [0, 1], so the result always stays between a and b.
		return a + (b - a) * Math.max(0, Math.min(1, t));
	}
}
