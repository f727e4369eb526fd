package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.CubeShardEntity;
import com.Lansano.jujutsu_origins.entity.SoulDismantleEntity;
import com.Lansano.jujutsu_origins.entity.SoulFxEntity;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * WORLD CLEAVE (soul sever) — centred on the caster: every living foe within
 * 15 blocks is struck and hurled outward, a grid of cut lines is carved into
 * the ground, slashes run along those lines and diagonally, and the cut blocks
 * burst out as cube shards.
 *
 * Windup holds the caster (server-side {@link SkillAnim}) then fires the swing;
 * the cleave lands 14 ticks into the fire phase and the skill ends after 34.
 *
 * State flags live in the entity's persistent data.
 */
public class ModuloSoulSeverProcedure {
	/**
	 * The flags are doubles in persistent data, with the same 1/0 convention as the dismantle
	 * skill.
	 */
	private static final String TAG_ACTIVE = "modulo_world_active";
	private static final String TAG_TICK = "modulo_world_tick";
	private static final String TAG_FIRED = "modulo_world_fired";

	public static boolean isActive(Entity entity) {
		if (entity == null)
			return false;
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == 1D;
	}

	public static boolean start(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return false;
		if (entity instanceof LivingEntity living && living.m_6084_()) {
			if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0D)
				return false;
			entity.getPersistentData().m_128347_(TAG_ACTIVE, 1.0D);
			entity.getPersistentData().m_128347_(TAG_TICK, 0.0D);
			entity.getPersistentData().m_128347_(TAG_FIRED, 0.0D);
			// The fire phase waits until windupTick returns a negative value in execute.
			SkillAnim.beginWindup(living);
			living.m_21011_(InteractionHand.MAIN_HAND, true);
			return true;
		}
		return false;
	}

	/** Bracket the open: release the windup hold, then play the start animation. */
	private static void beginFire(ServerLevel sl, LivingEntity le) {
		SkillAnim.releaseToFire(le);
		le.getPersistentData().m_128347_(TAG_TICK, 0.0D);
		SkillAnim.playAnimation(sl, le, "open_animation_1");
		sl.m_6263_(null, le.m_20185_(), le.m_20186_(), le.m_20189_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.7F,
				1.4F);
	}

	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
			stop(entity);
			return;
		}
		if (!(world instanceof ServerLevel sl))
			return;

		// Windup hold: particles around the feet every 5 ticks, then open.
		if (entity.getPersistentData().m_128459_("skill_phase") == 0D) {
			double t = SkillAnim.windupTick(sl, le, false);
			// The dust puff is timed from the skill_windup counter, so it shows on every 5th
			// windup tick.
			if ((int) le.getPersistentData().m_128459_("skill_windup") % 5 == 0) {
				sl.m_8767_(ParticleTypes.f_123746_, le.m_20185_(), le.m_20186_() + 0.2, le.m_20189_(), 10, 1.2,
						0.3, 1.2, 0.02);
			}
			if (t < 0D)
				beginFire(sl, le);
			return;
		}
		// A released windup restarts the fire phase.
		if (SkillAnim.consumeRelease(entity)) {
			beginFire(sl, le);
			return;
		}

		double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1D;
		entity.getPersistentData().m_128347_(TAG_TICK, tick);

		// TAG_FIRED latches the shatter. beginFire resets only the tick, so a restarted fire phase
		// never cleaves twice.
		if (tick >= 14D && entity.getPersistentData().m_128459_(TAG_FIRED) == 0D) {
			entity.getPersistentData().m_128347_(TAG_FIRED, 1.0D);
			shatter(sl, le);
		}

		// The cleave lands at tick 14 and the cast ends 20 ticks later, at tick 35.
		if (tick > 34D)
			finish(le);
	}

	/**
	 * Fire the cleave: strike and hurl every foe in range, cut the grid into the
	 * ground, run slashes along the cut lines and diagonals, then burst shards,
	 * a ring, sounds and the effect packet. Damage and scale come from the
	 * caster's power at this moment.
	 */
	private static void shatter(ServerLevel sl, LivingEntity caster) {
		double power = SkillAnim.power(caster);
		float dmg = (SkillAnim.baseDamageSnap(caster) + 22f) * (float) power;

		double cx = caster.m_20185_();
		double cz = caster.m_20189_();
		// Ground is searched from 2 blocks above the feet. The strike height cy sits 1.2 above it.
		double groundY = DaburaLightUtil.groundBelow(sl, cx, cz, caster.m_20186_() + 2.0);
		double cy = groundY + 1.2;

		// Everything alive in range is struck hard and hurled away from the centre.
		double R = 15D;
		for (Entity e : caster.m_9236_().m_6443_(Entity.class,
				new AABB(cx - R, cy - 6D, cz - R, cx + R, cy + 6D, cz + R), x -> true)) {
			if (e == caster || !(e instanceof LivingEntity target) || !target.m_6084_())
				continue;
			if (target instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;
			if (target.m_7307_(caster))
				continue;
			double hx = target.m_20185_() - cx;
			double hz = target.m_20189_() - cz;
			if (hx * hx + hz * hz > R * R)
				continue;
			Vec3 away = new Vec3(target.m_20185_() - cx, 0D, target.m_20189_() - cz);
			// A target at the exact centre is pushed along +X so the normalize has a direction.
			if (away.m_82556_() < 0.01D)
				away = new Vec3(1, 0, 0);
			away = away.m_82541_();
			ModuloYujiSkillsUtil.soulStrike(sl, caster, target, dmg);
			target.m_20256_(target.m_20184_().m_82520_(away.f_82479_ * 2.6, 1.4, away.f_82481_ * 2.6));
			target.f_19864_ = true;
			// Targets killed by the cleave burst into flesh shards.
			if (!target.m_6084_())
				CubeShardEntity.burstFlesh(sl, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
						target.m_20189_(), 8, power);
		}

		// Carve the grid of cut lines into the ground.
		cutGrid(sl, cx, groundY, cz);

		// A four-way swing down the nearest grid lines.
		int SPACING = 4;
		// This snaps to the nearest multiple of 4. For example, cx = 13.7 gives round(3.425) * 4 =
		// 12.
		double lineX = Math.round(cx / (double) SPACING) * SPACING;
		double lineZ = Math.round(cz / (double) SPACING) * SPACING;
		// The axis slashes run along the grid line nearest the caster. The diagonal slashes start
		// at the caster.
		gridSlash(sl, cx, lineZ, 1, 0, dmg, caster, power);
		gridSlash(sl, cx, lineZ, -1, 0, dmg, caster, power);
		gridSlash(sl, lineX, cz, 0, 1, dmg, caster, power);
		gridSlash(sl, lineX, cz, 0, -1, dmg, caster, power);
		// And four diagonal swings across the grid.
		double diag = Math.sqrt(0.5);
		gridSlash(sl, cx, cz, diag, diag, dmg, caster, power);
		gridSlash(sl, cx, cz, diag, -diag, dmg, caster, power);
		gridSlash(sl, cx, cz, -diag, diag, dmg, caster, power);
		gridSlash(sl, cx, cz, -diag, -diag, dmg, caster, power);
		// Shards from the ground block below the centre.
		net.minecraft.world.level.block.state.BlockState groundState = null;
		try {
			// If the lookup fails, groundState stays null and is passed to burst as null.
			groundState = sl.m_8055_(BlockPos.m_274561_(cx, groundY - 1.0, cz));
		} catch (Exception ignored) {
		}
		CubeShardEntity.burst(sl, cx, groundY, cz, 16, power, groundState);
		SoulFxEntity.ring(sl, cx, groundY + 0.05, cz, (float) (12.0 * power), 16, 2);

		SkillAnim.playFinisher(sl, caster, "slash.right");
		sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11892_, SoundSource.PLAYERS, 1.2F, 0.6F);
		sl.m_6263_(null, cx, cy, cz, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.1F);
		// Client-side effect packet for the cleave.
		ModuloFxPacket.send(sl, cx, cy, cz, 4, 1.0F, 48F);
	}

	/**
	 * One swing down a cut line: a row of five soul bolts
	 * ({@link SoulDismantleEntity#soulBolt}) spaced along {@code dir} and
	 * moving along it.
	 */
	private static void gridSlash(ServerLevel sl, double x, double z, double dirX, double dirZ, float dmg,
			LivingEntity caster, double power) {
		try {
			// The direction is normalized here. A zero direction fires nothing.
			double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
			if (len < 0.0001)
				return;
			double ux = dirX / len;
			double uz = dirZ / len;
			float ang = (float) Math.toDegrees(Math.atan2(uz, ux));
			double groundY = DaburaLightUtil.groundBelow(sl, x, z, caster.m_20186_() + 2.0);
			double y = groundY + 1.2;
			int SEGMENTS = 5;
			double START = 1.5;
			double STEP = 3.0;
			for (int s = 0; s < SEGMENTS; s++) {
				// Bolts spawn at 1.5, 4.5, 7.5, 10.5 and 13.5 blocks along the line. All of them
				// move along it at 1.7 per tick.
				double d = START + s * STEP;
				SoulDismantleEntity.soulBolt(sl, x + ux * d, y, z + uz * d, ang + 90F,
						new Vec3(ux * 1.7, 0, uz * 1.7), dmg, caster, (float) (6.0 * power), 20, 200F, 0F,
						2, false);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Cut the grid: within a radius of 15, every column on a 4-block line is
	 * cleared without drops, then shards burst from a random sample of the cut
	 * blocks. Air, fluids, unbreakable blocks and barrier/domain blocks are skipped.
	 */
	private static void cutGrid(ServerLevel sl, double cx, double groundY, double cz) {
		var barrierTag = net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_,
				new ResourceLocation("jujutsu_kaisen", "barrier"));
		var domainTag = net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_,
				new ResourceLocation("jujutsu_kaisen", "domain_block"));
		int R = 15;
		int SPACING = 4;
		int DEPTH = 7;
		int baseX = (int) Math.floor(cx);
		int baseZ = (int) Math.floor(cz);
		java.util.Map<BlockPos, BlockState> broken = new java.util.LinkedHashMap<>();
		for (int dx = -R; dx <= R; dx++)
			for (int dz = -R; dz <= R; dz++) {
				// The columns are limited to a circle of radius 15 around the block under the
				// caster.
				if (dx * dx + dz * dz > R * R)
					continue;
				int wx = baseX + dx;
				int wz = baseZ + dz;
				// A column is kept when either coordinate is a multiple of 4, which forms lines in
				// both directions. floorMod keeps negative coordinates on the same lines.
				if (Math.floorMod(wx, SPACING) != 0 && Math.floorMod(wz, SPACING) != 0)
					continue;
				int top;
				try {
					top = sl.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, wx, wz);
				} catch (Exception e) {
					continue;
				}
				// Start just above the surface, capped 3 blocks above the cleave's ground level.
				int y0 = Math.min(top + 1, (int) Math.floor(groundY) + 3);
				// Clear up to DEPTH blocks downward from there.
				for (int y = y0; y > y0 - DEPTH; y--) {
					BlockPos pos = new BlockPos(wx, y, wz);
					try {
						BlockState st = sl.m_8055_(pos);
						// Air and any block holding a fluid are left alone.
						if (st.m_60795_() || !st.m_60819_().m_76178_())
							continue;
						// A negative destroy speed marks an unbreakable block.
						if (st.m_60800_(sl, pos) < 0F)
							continue;
						if (st.m_204336_(barrierTag) || st.m_204336_(domainTag))
							continue;
						// The block is removed without drops. Its prior state is kept so the
						// shards can show it.
						sl.m_46961_(pos, false);
						broken.put(pos.m_7949_(), st);
					} catch (Exception ignored) {
					}
				}
			}
		// Shards from at most 48 randomly chosen cut blocks.
		List<Map.Entry<BlockPos, BlockState>> cut = new ArrayList<>(broken.entrySet());
		// The shuffle picks a random subset when more than 48 blocks were cut.
		java.util.Collections.shuffle(cut);
		for (int i = 0, n = Math.min(48, cut.size()); i < n; i++) {
			var entry = cut.get(i);
			BlockPos p = entry.getKey();
			CubeShardEntity.burst(sl, p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5, 1, 0.8F,
					entry.getValue());
		}
	}

	private static void finish(LivingEntity le) {
		stop(le);
		SkillAnim.stopAfterFinisher(le, 10);
		// Non-creative casters get 400 ticks of cooldown.
		if (!SkillAnim.isCreative(le))
			le.m_7292_(
					new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 400, 0, false, false));
	}

	static void stop(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_(TAG_ACTIVE, 0.0D);
		entity.getPersistentData().m_128347_(TAG_TICK, 0.0D);
		entity.getPersistentData().m_128347_(TAG_FIRED, 0.0D);
		SkillAnim.resetSkillState(entity);
	}
}
