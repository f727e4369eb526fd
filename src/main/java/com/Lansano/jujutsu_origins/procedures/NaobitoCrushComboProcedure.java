/*
 * Runs a multi-tick melee skill as a state machine kept in the caster's persistent data, where
 * each execute call either starts a run or advances the current stage by one step. start launches
 * a dash, and tickDash steers it toward the nearest valid entity within 14 blocks. When the swept
 * path passes a target, tickDash switches to the normal or shift combo according to the shift
 * choice fixed at start. Both combos count four cycles that shorten each time and lengthen with
 * naoya_speed_pct, firing an opening strike, a mid-cycle slam and then a finisher, after which
 * endSkill clears the keys and applies a cooldown. Targets are held in place by repeated yank and
 * freeze calls, while damage, animations, sounds and afterimages go through
 * NaobitoCrushWithSpeedProcedure.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.NaobitoAfterimageEntity;

import java.util.Collections;
import java.util.function.Predicate;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * NaobitoCrushComboProcedure - dash that steers toward a nearby target; on contact it
 * runs a 4-cycle combo followed by a finisher. Holding shift at the start selects the
 * shift variant (blink flurry -> slam -> orbit finisher).
 */
public class NaobitoCrushComboProcedure {

	// flow modes
	private static final int MODE_DASH = 0;
	/**
	 * beginCombo and beginComboShift write these combo modes to naobito_combo_mode, and execute
	 * dispatches on them; any other stored value, including MODE_DASH, is handled as the dash.
	 */
	private static final int MODE_COMBO = 1;
	private static final int MODE_COMBO_SHIFT = 2;

	// combo/finisher tuning (normal variant)
	private static final int COMBO_CYCLES = 4;
	/**
	 * Cycle length in ticks before the per-cycle decay and speed scaling are applied; see
	 * cycleLength for worked values.
	 */
	private static final int CYCLE_BASE_TICKS = 16;
	/**
	 * Base damage per cycle is COMBO_BASE_DMG + COMBO_DMG_PER_CYCLE * cycle, so 8, 14, 20 and 26
	 * for cycles 0 to 3 before the speed multiplier.
	 */
	private static final float COMBO_BASE_DMG = 8.0F;
	private static final float COMBO_DMG_PER_CYCLE = 6.0F;

	// dash speeds
	private static final double DASH_SPEED = 6.4;
	/**
	 * Only the initial launch in start uses these; tickDash resets velocity every step with its
	 * own 6.0 and 6.6 magnitudes.
	 */
	private static final double SHIFT_DASH_SPEED = 7.4;

	// ================================================================
	//  ENTRY POINTS
	// ================================================================

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Shift counts as held if m_6144_ is true or the naobito_shift_held flag is set. The value
		// only matters on the starting call, because later calls read the stored
		// naobito_combo_shift instead.
		execute(world, x, y, z, entity, isShiftHeld(entity));
	}

	/**
	 * Each call does exactly one step. While naobito_combo_active is false the call starts a run;
	 * after that, every call advances the stored stage by one tick, so stage timers only move as
	 * often as this is called.
	 */
	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, boolean shiftHeld) {
		// Work happens only for a living caster on a server level; any failed guard returns
		// without touching stored state.
		if (entity == null || !entity.m_6084_())
			return;
		if (!(world instanceof ServerLevel serverLevel))
			return;
		if (entity.m_9236_().m_5776_())
			return;
		if (!(entity instanceof LivingEntity))
			return;

		boolean active = entity.getPersistentData().m_128471_("naobito_combo_active");
		if (!active) {
			start(serverLevel, entity, shiftHeld);
			return;
		}

		// Any unknown mode value falls through to tickDash.
		int mode = entity.getPersistentData().m_128451_("naobito_combo_mode");
		switch (mode) {
			case MODE_COMBO -> tickCombo(serverLevel, entity);
			case MODE_COMBO_SHIFT -> tickComboShift(serverLevel, entity);
			default -> tickDash(serverLevel, entity);
		}
	}

	/**
	 * Reports whether a run is in progress; a null entity reports false.
	 */
	public static boolean isActive(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_("naobito_combo_active");
	}

	private static boolean isShiftHeld(Entity entity) {
		return entity.m_6144_() || entity.getPersistentData().m_128471_("naobito_shift_held");
	}

	// ================================================================
	//  STAGE 1: DASH
	// ================================================================

	private static void start(ServerLevel serverLevel, Entity entity, boolean shiftHeld) {
		// Sets up the state the tick methods read: the active flag, dash mode, the shift choice
		// fixed for this whole run and a zeroed dash tick counter.
		entity.getPersistentData().m_128379_("naobito_combo_active", true);
		entity.getPersistentData().m_128405_("naobito_combo_mode", MODE_DASH);
		entity.getPersistentData().m_128379_("naobito_combo_shift", shiftHeld);
		entity.getPersistentData().m_128347_("naobito_combo_tick", 0.0);

		// The starting position becomes the first previous point, so the first tickDash sweeps
		// from where the dash began.
		Vec3 pos = entity.m_20182_();
		entity.getPersistentData().m_128347_("naobito_combo_px", pos.f_82479_);
		entity.getPersistentData().m_128347_("naobito_combo_py", pos.f_82480_);
		entity.getPersistentData().m_128347_("naobito_combo_pz", pos.f_82481_);

		if (entity instanceof LivingEntity le) {
			le.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 2, false, false));
			le.f_19802_ = 4;
		}

		// The launch follows the full look direction including its vertical part, unlike later
		// dash ticks, which damp the vertical component.
		Vec3 stabDir = entity.m_20154_().m_82541_();
		double vel = shiftHeld ? SHIFT_DASH_SPEED : DASH_SPEED;
		entity.m_20256_(stabDir.m_82490_(vel));
		entity.f_19864_ = true;
		entity.f_19812_ = true;

		// visible sword stance right from the start
		NaobitoCrushWithSpeedProcedure.playAnimation(serverLevel, entity, "rush_projection");
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel,
				BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_),
				"entity.player.attack.sweep", 1.1F, 0.55F);
		// Three afterimages trail behind the start point at 0, 0.55 and 1.1 blocks back along the
		// dash direction.
		for (int i = 0; i < 3; i++) {
			NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity,
					pos.m_82546_(stabDir.m_82490_(0.55 * i)));
		}
	}

	private static void tickDash(ServerLevel serverLevel, Entity entity) {
		// The dash ends after 32 calls without contact. It always ends as a non-shift run, so the
		// 42-tick cooldown applies even when shift was chosen.
		double tick = entity.getPersistentData().m_128459_("naobito_combo_tick") + 1.0;
		entity.getPersistentData().m_128347_("naobito_combo_tick", tick);
		if (tick >= 32.0) { entity.m_20242_(false); endSkill(serverLevel, entity, false); return; }

		// prev and cur bound the path swept since the last call; cur is stored now so the next
		// call sweeps from here.
		Vec3 prev = new Vec3(
				entity.getPersistentData().m_128459_("naobito_combo_px"),
				entity.getPersistentData().m_128459_("naobito_combo_py"),
				entity.getPersistentData().m_128459_("naobito_combo_pz"));
		Vec3 cur = entity.m_20182_();
		entity.getPersistentData().m_128347_("naobito_combo_px", cur.f_82479_);
		entity.getPersistentData().m_128347_("naobito_combo_py", cur.f_82480_);
		entity.getPersistentData().m_128347_("naobito_combo_pz", cur.f_82481_);

		boolean shift = entity.getPersistentData().m_128471_("naobito_combo_shift");

		// Picks the closest valid target strictly under 14 blocks, searched in a box extending 14
		// blocks from the caster; on a tie, the first one found is kept.
		LivingEntity pull = null;
		double best = 14.0;
		for (LivingEntity t : serverLevel.m_6443_(LivingEntity.class,
				new AABB(entity.m_20182_(), entity.m_20182_()).m_82400_(14.0), isValidTarget(entity))) {
			double d = entity.m_20270_(t);
			if (d < best) { best = d; pull = t; }
		}

		Vec3 steer = entity.m_20154_().m_82541_();
		if (pull != null) {
			Vec3 toT = pull.m_20182_().m_82520_(0.0, pull.m_20206_() * 0.5, 0.0)
					.m_82546_(entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0)).m_82541_();
			// The pull toward the target grows as it gets closer: 0.9 under 6 blocks, 0.7 under
			// 10, otherwise 0.5, and shift adds 0.10 up to a cap of 0.95. Example: a target 8
			// blocks away in shift mode gives 0.8, so the new heading is 20% look and 80% toward
			// the target, renormalized.
			double str = best < 6.0 ? 0.9 : (best < 10.0 ? 0.7 : 0.5);
			if (shift) str = Math.min(0.95, str + 0.10);
			steer = steer.m_82490_(1.0 - str).m_82549_(toT.m_82490_(str)).m_82541_();
		}
		// The vertical part is damped to 18% and clamped to [-0.30, 0.15] before scaling, which
		// keeps the dash mostly level. Example: a heading with y = 1.0 gives 0.18, clipped to
		// 0.15, while y = -1.0 gives -0.18.
		Vec3 dir = new Vec3(steer.f_82479_, Math.max(-0.30, Math.min(0.15, steer.f_82480_ * 0.18)), steer.f_82481_)
				.m_82490_(shift ? 6.6 : 6.0);
		entity.m_20256_(dir);
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		entity.f_19789_ = 0.0F;

		// Contact uses two tests: a box around the swept segment inflated by 2.8, then an exact
		// check that the target's mid-height point lies within 3.4 of the segment.
		AABB touch = new AABB(prev, cur).m_82400_(2.8);
		for (LivingEntity target : serverLevel.m_6443_(LivingEntity.class, touch, isValidTarget(entity))) {
			Vec3 targetPos = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
			if (distToSegment(targetPos, prev, cur) > 3.4) continue;
			// A game-time stamp stored in the target's own data blocks a repeat hit on that target
			// within 6 ticks; because it lives on the target, it applies across casters.
			long cd = target.getPersistentData().m_128454_("naobito_combo_hitcd");
			if (serverLevel.m_46467_() - cd < 6L) continue;
			target.getPersistentData().m_128356_("naobito_combo_hitcd", serverLevel.m_46467_());
			// The first target that passes both tests starts the combo and ends this dash step;
			// any remaining targets are ignored.
			if (shift) beginComboShift(serverLevel, entity, target);
			else beginCombo(serverLevel, entity, target);
			return;
		}
	}

	// ================================================================
	//  STAGE 2 + 3 (NORMAL): Combo 4 cycles -> finisher
	// ================================================================

	private static void beginCombo(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		// Both combo variants give the caster the same two 120-tick effects; endSkill later
		// removes INCREASED_DAMAGEEFFECT.
		if (entity instanceof LivingEntity le) {
			le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 0, false, false));
			le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 120, 30, false, false));
		}
		entity.getPersistentData().m_128405_("naobito_combo_mode", MODE_COMBO);
		// The target is remembered by id and looked up again on each tick. baseY is the caster's
		// height at contact and serves as the ground line for slams and the reference for hover
		// heights.
		entity.getPersistentData().m_128405_("naobito_combo_tid", target.m_19879_());
		entity.getPersistentData().m_128405_("naobito_combo_cycle", 0);
		entity.getPersistentData().m_128347_("naobito_combo_ptick", 0.0);
		entity.getPersistentData().m_128347_("naobito_combo_baseY", entity.m_20186_());
		entity.m_20242_(false);
		// The opening strike of cycle 0 happens immediately with ptick at 0, so the first smash
		// lands smashAt ticks later.
		comboImpact(serverLevel, entity, target, 0);
	}

	/**
	 * One combo tick. Each cycle opens with an impact, smashes at ~55% of the
	 * cycle length and, after the last cycle, runs the finisher. Cycle length
	 * shrinks per cycle and scales with the speed percentage.
	 */
	private static void tickCombo(ServerLevel serverLevel, Entity entity) {
		// If the stored id no longer resolves, or the target fails m_6084_, the run ends without
		// the finisher.
		Entity te = serverLevel.m_6815_(entity.getPersistentData().m_128451_("naobito_combo_tid"));
		if (!(te instanceof LivingEntity target) || !target.m_6084_()) {
			endSkill(serverLevel, entity, false); return;
		}
		int cycle = entity.getPersistentData().m_128451_("naobito_combo_cycle");
		double pt = entity.getPersistentData().m_128459_("naobito_combo_ptick") + 1.0;
		entity.getPersistentData().m_128347_("naobito_combo_ptick", pt);

		// Length is recomputed on every tick from the current speed, so changing naoya_speed_pct
		// mid-cycle moves both the smash and the cycle end. At 100% the cycles last 25, 18, 13 and
		// 9 ticks, with smashes at 13, 9, 7 and 4, which makes 65 ticks before the finisher.
		int cycleLen = cycleLength(entity, cycle);
		int smashAt = Math.max(3, (int) (cycleLen * 0.55));
		// Exact equality fires the smash once per cycle, since ptick rises by 1 from 0. If a speed
		// drop moves smashAt below the current ptick, that cycle has no smash.
		if ((int) pt == smashAt) comboSmash(serverLevel, entity, target, cycle);

		if ((int) pt >= cycleLen) {
			// When the fourth cycle (index 3) ends, the finisher runs and the skill ends in the
			// same step.
			if (++cycle >= COMBO_CYCLES) {
				finisher(serverLevel, entity, target);
				endSkill(serverLevel, entity, false);
				return;
			}
			entity.getPersistentData().m_128405_("naobito_combo_cycle", cycle);
			entity.getPersistentData().m_128347_("naobito_combo_ptick", 0.0);
			comboImpact(serverLevel, entity, target, cycle);
			return;
		}
		// pull the target back if it drifted away
		if (target.m_20182_().m_82557_(entity.m_20182_()) > 3.5 * 3.5) {
			yankTarget(serverLevel, target, frontOfMe(entity, 1.7));
			freeze(target, 30);
		}
		// Caster velocity is cut to 60% on every tick, so motion from slams decays between
		// strikes.
		entity.m_20256_(entity.m_20184_().m_82490_(0.6));
		entity.f_19789_ = 0.0F;
	}

	/** First hit of a cycle: yank the target in front of you, raised a little more
	 *  each cycle, freeze it there and strike. */
	private static void comboImpact(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		// Damage scales by 0.5 + pct/100, which runs from 0.5 at 0% to 1.5 at 100%. Example at
		// 100% on cycle 2: (8 + 12) * 1.5 = 30, of which 60%, or 18, is dealt.
		float pct = speedPct(entity);
		double dmg = (COMBO_BASE_DMG + COMBO_DMG_PER_CYCLE * cycle) * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naobito_combo_baseY");
		double hover = cycle * 2.2;
		// The target is placed 1.9 blocks ahead and lifted by however far baseY + 2.2 * cycle sits
		// above it, but never lowered. Example: with baseY 64, the target at 64 and cycle 2, the
		// lift is 4.4.
		Vec3 stand = frontOfMe(entity, 1.9)
				.m_82520_(0.0, Math.max(0.0, baseY + hover - target.m_20186_()), 0.0);
		yankTarget(serverLevel, target, stand);
		// The freeze lasts 60 ticks plus 8 per cycle, longer than the longest cycle (25 ticks at
		// 100%), so the target stays held until the next refresh.
		freeze(target, 60 + cycle * 8);

		// blink to stand right in front of the target
		blinkWithTrail(serverLevel, entity, stand.m_82546_(faceVec(entity).m_82490_(2.0)));

		NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "punch_1",
				(float) (dmg * 0.60));
		NaobitoCrushWithSpeedProcedure.playAnimation(serverLevel, entity, "punch_right_projection");
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);

		target.m_20334_(0, 0.45, 0);
		target.f_19864_ = true;
		target.f_19812_ = true;
		serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
				target.m_20189_(), 10, 0.3, 0.3, 0.3, 0.12);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(),
				"entity.experience_orb.pickup", 1.15F, 1.25F + cycle * 0.14F);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(),
				"entity.player.attack.crit", 1.0F, 1.0F + cycle * 0.12F);
		// Each strike routine bumps the naobito_combo_hits counter once, however many hits it
		// deals.
		bumpHits(entity);
	}

	/** Mid-cycle smash: blink above the target, strike and slam it to the ground. */
	private static void comboSmash(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		float pct = speedPct(entity);
		// Smash damage is the impact formula times 1.25; at 100% on cycle 0 that gives 8 * 1.25 *
		// 1.5 = 15, so 9 is dealt.
		double dmg = (COMBO_BASE_DMG + COMBO_DMG_PER_CYCLE * cycle) * 1.25 * (0.5 + pct / 100.0);

		blinkWithTrail(serverLevel, entity, target.m_20182_().m_82520_(0.0, 2.6, 0.0));
		NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "noknockbackpunch_1",
				(float) (dmg * 0.60));
		NaobitoCrushWithSpeedProcedure.playAnimation(serverLevel, entity, "punch_right_projection_2");
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);

		double baseY = entity.getPersistentData().m_128459_("naobito_combo_baseY");
		Vec3 ground = frontOfMe(entity, 2.0);
		// The target is pinned to baseY + 0.05 two blocks ahead. The caster is then sent 45% of
		// the horizontal gap toward that point with a downward 0.85, so both come down together.
		yankTarget(serverLevel, target, new Vec3(ground.f_82479_, baseY + 0.05, ground.f_82481_));
		freeze(target, 40 + cycle * 6);
		entity.m_20334_((ground.f_82479_ - entity.m_20185_()) * 0.45, -0.85,
				(ground.f_82481_ - entity.m_20189_()) * 0.45);
		entity.f_19864_ = true;
		entity.f_19812_ = true;

		serverLevel.m_8767_(ParticleTypes.f_123790_, ground.f_82479_, baseY + 0.3, ground.f_82481_,
				14, 1.2, 0.3, 1.2, 0.02);
		serverLevel.m_8767_(ParticleTypes.f_123813_, ground.f_82479_, baseY + 0.6, ground.f_82481_,
				1, 0.0, 0.0, 0.0, 0.0);
		serverLevel.m_8767_(ParticleTypes.f_175830_, ground.f_82479_, baseY + 0.4, ground.f_82481_,
				16, 0.5, 0.2, 0.5, 0.15);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "entity.generic.explode", 0.8F, 1.4F + cycle * 0.1F);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 0.9F, 1.3F);
		NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity, entity.m_20182_());
		bumpHits(entity);
	}

	/**
	 * FINISHER:
	 *  A. Blink around the target three times, striking each time.
	 *  B. Blink back in front of it for a heavy strike (rush_projection).
	 *  C. Release the freeze and launch the target upward.
	 */
	private static void finisher(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		float pct = speedPct(entity);
		// At 100% speed the finisher budget is 46.8 * 1.5 = 70.2. That covers three orbit strikes
		// at 22% (about 15.4 each) and a heavy strike at 60% (about 42.1).
		double dmg = 46.800000000000004 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naobito_combo_baseY");

		Vec3 spot = frontOfMe(entity, 1.9);
		// The target is held at least 1.2 above baseY and turned to face the caster before the
		// orbit.
		yankTarget(serverLevel, target, new Vec3(spot.f_82479_, Math.max(baseY + 1.2, target.m_20186_()), spot.f_82481_));
		faceMe(target, entity);

		// A. swirl around the target (no strike anim per hop)
		for (int i = 0; i < 3; i++) {
			// Orbit points sit 120 degrees apart starting at the caster's yaw + 90, two blocks
			// out, at heights 0.4, 0.9 and 1.4 above the spot; all three hops happen within this
			// one call.
			double ang = Math.toRadians(entity.m_146908_() + 90.0 + i * 120.0);
			Vec3 orbit = spot.m_82520_(Math.cos(ang) * 2.0, 0.4 + i * 0.5, Math.sin(ang) * 2.0);
			blinkWithTrail(serverLevel, entity, orbit);
			NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "punch_1",
					(float) (dmg * 0.22));
			serverLevel.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.6,
					target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.12);
			NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(),
					"entity.player.attack.sweep", 1.0F, 1.3F + i * 0.2F);
		}

		// B. heavy strike from the front
		blinkWithTrail(serverLevel, entity, spot.m_82546_(faceVec(entity).m_82490_(1.6)));
		NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "noknockbackpunch_1",
				(float) (dmg * 0.60));
		NaobitoCrushWithSpeedProcedure.playAnimation(serverLevel, entity, "rush_projection");
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);

		// C. release and launch upward
		unfreeze(target);
		// The freeze effects are removed before this launch, which sets vertical speed to 1.5 and
		// keeps 30% of the horizontal motion.
		target.m_20334_(target.m_20184_().m_7096_() * 0.3, 1.5, target.m_20184_().m_7094_() * 0.3);
		target.f_19864_ = true;
		target.f_19812_ = true;
		serverLevel.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
				target.m_20189_(), 2, 0.0, 0.0, 0.0, 0.0);
		serverLevel.m_8767_(ParticleTypes.f_123790_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
				target.m_20189_(), 30, 0.5, 0.6, 0.5, 0.12);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 1.5F, 0.55F);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "entity.wither.shoot", 0.9F, 1.25F);

		// Three afterimages stacked 0.7 apart mark the launch point.
		for (int i = 0; i < 3; i++) {
			NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity, target.m_20182_().m_82520_(0, i * 0.7, 0));
		}
		bumpHits(entity);
	}

	// ================================================================
	//  STAGE 2 + 3 (COMBO-SHIFT): FLURRY -> SLAM -> ORBIT FINISHER
	// ================================================================

	private static void beginComboShift(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		if (entity instanceof LivingEntity le) {
			le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 120, 0, false, false));
			le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(), 120, 30, false, false));
		}
		// Matches beginCombo except for the mode, which routes later ticks to tickComboShift, and
		// for the opening flurry instead of a single impact.
		entity.getPersistentData().m_128405_("naobito_combo_mode", MODE_COMBO_SHIFT);
		entity.getPersistentData().m_128405_("naobito_combo_tid", target.m_19879_());
		entity.getPersistentData().m_128405_("naobito_combo_cycle", 0);
		entity.getPersistentData().m_128347_("naobito_combo_ptick", 0.0);
		entity.getPersistentData().m_128347_("naobito_combo_baseY", entity.m_20186_());
		entity.m_20242_(false);
		comboFlurryShift(serverLevel, entity, target, 0);
	}

	/**
	 * SHIFT combo tick: same cycle clock as the normal combo but 20% shorter,
	 * with the slam at ~60% of the cycle. The camera stays locked on the target.
	 */
	private static void tickComboShift(ServerLevel serverLevel, Entity entity) {
		Entity te = serverLevel.m_6815_(entity.getPersistentData().m_128451_("naobito_combo_tid"));
		if (!(te instanceof LivingEntity target) || !target.m_6084_()) {
			// Shift runs end with the 58-tick cooldown and no end particle, including when the
			// target is lost.
			endSkill(serverLevel, entity, true); return;
		}
		lockCameraOnTarget(entity, target); // camera on the target every tick
		int cycle = entity.getPersistentData().m_128451_("naobito_combo_cycle");
		double pt = entity.getPersistentData().m_128459_("naobito_combo_ptick") + 1.0;
		entity.getPersistentData().m_128347_("naobito_combo_ptick", pt);

		// Shift cycles are 80% of the normal length (at least 3), with the slam at 60% (at least
		// 2). At 100% speed, cycle 0 is round(25 * 0.8) = 20 ticks with the slam at 12, and cycle
		// 3 is round(9 * 0.8) = 7 with the slam at 4.
		int cycleLen = Math.max(3, (int) Math.round(cycleLength(entity, cycle) * 0.8));
		int smashAt = Math.max(2, (int) (cycleLen * 0.6));
		if ((int) pt == smashAt) comboSlamShift(serverLevel, entity, target, cycle);

		if ((int) pt >= cycleLen) {
			if (++cycle >= COMBO_CYCLES) {
				finisherShift(serverLevel, entity, target);
				endSkill(serverLevel, entity, true); return;
			}
			entity.getPersistentData().m_128405_("naobito_combo_cycle", cycle);
			entity.getPersistentData().m_128347_("naobito_combo_ptick", 0.0);
			comboFlurryShift(serverLevel, entity, target, cycle);
			return;
		}
		// pull the target back if it drifted away
		if (target.m_20182_().m_82557_(entity.m_20182_()) > 3.5 * 3.5) {
			// Same drift correction as tickCombo, but without particles, placing the target 1.6
			// blocks ahead with a 25-tick freeze.
			yankSilent(target, frontOfMe(entity, 1.6));
			freeze(target, 25);
		}
		entity.m_20256_(entity.m_20184_().m_82490_(0.6));
		entity.f_19789_ = 0.0F;
	}

	/** Start of each shift cycle: N instant blink-strikes around the target. */
	private static void comboFlurryShift(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		lockCameraOnTarget(entity, target);
		float pct = speedPct(entity);
		// Hits grow from 5 to 8 across the cycles while the cycle's damage is split among them.
		// Example at 100% on cycle 0: each hit is 8 / 5 * 1.5 = 2.4, of which 60%, or 1.44, is
		// dealt.
		int hits = 5 + cycle;
		double perHitDmg = ((COMBO_BASE_DMG + COMBO_DMG_PER_CYCLE * cycle) / hits) * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naobito_combo_baseY");
		double hover = Math.max(0.0, baseY + cycle * 2.5 - target.m_20186_());
		// The radius shrinks by 0.15 per cycle from 2.2 (1.75 at cycle 3), with a floor of 1.0.
		// The angle between hits grows from 75 to 165 degrees, and the whole ring is turned a
		// further 30 degrees each cycle.
		double radius = Math.max(1.0, 2.2 - cycle * 0.15);
		double spin = 75.0 + cycle * 30.0;

		// The target is placed 0.4 beyond the ring radius ahead of the caster and lifted toward
		// baseY + 2.5 * cycle, never lowered.
		yankSilent(target, frontOfMe(entity, radius + 0.4).m_82520_(0.0, hover, 0.0));
		freeze(target, 40 + cycle * 6);
		NaobitoCrushWithSpeedProcedure.playAnimation(serverLevel, entity, "punch_right_projection");

		for (int i = 0; i < hits; i++) {
			double ang = Math.toRadians(entity.m_146908_() + i * spin + cycle * 30.0);
			// Strike points circle the target's current position 0.2 above its feet; every hit of
			// the flurry lands within this one call.
			Vec3 strikePos = target.m_20182_().m_82520_(Math.cos(ang) * radius, 0.2, Math.sin(ang) * radius);
			blinkSilent(serverLevel, entity, strikePos);
			NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "punch_1",
					(float) (perHitDmg * 0.60));
			if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
			NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(),
					"entity.experience_orb.pickup", 0.85F, 1.35F + cycle * 0.1F + i * 0.06F);
		}
		target.m_20334_(0, 0.85, 0); // small upward hop
		target.f_19864_ = true;
		target.f_19812_ = true;
		bumpHits(entity);
	}

	/** Mid-cycle slam of the shift combo: blink above the target, strike and slam it to the ground. */
	private static void comboSlamShift(ServerLevel serverLevel, Entity entity, LivingEntity target, int cycle) {
		lockCameraOnTarget(entity, target);
		float pct = speedPct(entity);
		// Slam damage is the cycle base times 1.2 times the speed multiplier, dealt at 60%. The
		// caster then drops at 1.15 with half of the horizontal gap, faster than the normal smash.
		double dmg = (COMBO_BASE_DMG + COMBO_DMG_PER_CYCLE * cycle) * 1.2 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naobito_combo_baseY");

		blinkSilent(serverLevel, entity, target.m_20182_().m_82520_(0.0, 2.8, 0.0));
		NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "noknockbackpunch_1",
				(float) (dmg * 0.6));
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);

		Vec3 ground = frontOfMe(entity, 2.0);
		yankSilent(target, new Vec3(ground.f_82479_, baseY + 0.05, ground.f_82481_));
		freeze(target, 35 + cycle * 6);
		entity.m_20334_((ground.f_82479_ - entity.m_20185_()) * 0.5, -1.15,
				(ground.f_82481_ - entity.m_20189_()) * 0.5);
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "entity.generic.explode", 0.7F, 1.5F + cycle * 0.1F);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 0.8F, 1.35F);
		NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity, entity.m_20182_());
		bumpHits(entity);
	}

	/**
	 * FINISHER SHIFT: nine blink-strikes in a tightening orbit around the held
	 * target, a closing strike from the front, then the target is released,
	 * knocked away and driven downward.
	 */
	private static void finisherShift(ServerLevel serverLevel, Entity entity, LivingEntity target) {
		lockCameraOnTarget(entity, target);
		float pct = speedPct(entity);
		// At 100% speed the budget is 49.4 * 1.5 = 74.1. That covers nine orbit hits at 10% (7.41
		// each) and a closing strike at 60% (44.46).
		double dmg = 49.4 * (0.5 + pct / 100.0);
		double baseY = entity.getPersistentData().m_128459_("naobito_combo_baseY");

		Vec3 spot = frontOfMe(entity, 1.8);
		yankSilent(target, new Vec3(spot.f_82479_, Math.max(baseY + 1.5, target.m_20186_()), spot.f_82481_));
		// A 40-tick freeze holds the target during the orbit; it is removed again before the
		// knockback, in the same call.
		freeze(target, 40);
		faceMe(target, entity);

		// orbit: tight ring, 9 blink-strikes, closing at the end
		int hits = 9;
		for (int i = 0; i < hits; i++) {
			// Each hop advances 40 * 1.7 = 68 degrees. Over the nine hops the radius drops from
			// 2.4 to 1.44 and the height climbs from 0.3 to 1.26.
			double ang = Math.toRadians(entity.m_146908_() + i * (360.0 / hits) * 1.7);
			double radius = 2.4 - i * 0.12; // tightens as it closes in
			Vec3 orbit = spot.m_82520_(Math.cos(ang) * radius, 0.3 + i * 0.12, Math.sin(ang) * radius);
			blinkSilent(serverLevel, entity, orbit);
			NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "punch_1",
					(float) (dmg * 0.10));
			NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(),
					"entity.player.attack.sweep", 0.9F, 1.1F + i * 0.09F);
		}

		// closing strike from the front
		blinkSilent(serverLevel, entity, spot.m_82546_(faceVec(entity).m_82490_(1.5)));
		NaobitoCrushWithSpeedProcedure.hurtWithJjkType(serverLevel, target, entity, "noknockbackpunch_1",
				(float) (dmg * 0.6));
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
		unfreeze(target);

		// This vector is only a starting point. The m_20334_ call below then keeps 40% of its
		// horizontal part and replaces the vertical part with -1.8. The target ends up moving
		// away at no more than 0.72 horizontally while being driven down.
		Vec3 kbDir = target.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(1.8).m_82520_(0.0, 0.5, 0.0);
		target.m_20256_(kbDir);
		target.f_19864_ = true;
		target.f_19812_ = true;
		target.m_20334_(target.m_20184_().m_7096_() * 0.4, -1.8, target.m_20184_().m_7094_() * 0.4);
		target.f_19864_ = true;
		target.f_19812_ = true;
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "entity.wither.shoot", 1.0F, 0.7F);
		NaobitoCrushWithSpeedProcedure.playSoundSafe(serverLevel, target.m_20183_(), "block.glass.break", 1.3F, 0.5F);

		for (int i = 0; i < 3; i++) {
			NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity, target.m_20182_().m_82520_(0, i * 0.7, 0));
		}
		bumpHits(entity);
	}

	// ================================================================
	//  SHARED HELPERS
	// ================================================================

	private static Predicate<LivingEntity> isValidTarget(Entity caster) {
		// Rejects the caster, entities failing m_6084_, and both kinds of afterimage, so the
		// skill's own afterimages cannot become targets or trigger contact.
		return e -> e != caster && e.m_6084_() && !(e instanceof NaobitoAfterimageEntity)
				&& !NaobitoCrushWithSpeedProcedure.isAfterimage(e);
	}

	private static void freeze(LivingEntity target, int durationTicks) {
		// freeze and unfreeze act on the same two effects; unfreeze removes both outright,
		// whatever duration freeze last applied.
		target.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.PROJECTION_SORCERY_EFFECT.get(), durationTicks, 1, false, false));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, durationTicks, 15, false, false));
	}

	private static void unfreeze(LivingEntity target) {
		target.m_21195_(JujutsuKaisenModMobEffects.PROJECTION_SORCERY_EFFECT.get());
		target.m_21195_(MobEffects.f_19597_);
	}

	private static int cycleLength(Entity entity, int cycle) {
		double pct = speedPct(entity);
		// Computes 16 * 0.72^cycle * (0.55 + pct/100), rounded, with a minimum of 3. At 0% speed,
		// cycle 0 is round(8.8) = 9 and cycle 3 is round(3.28) = 3; at 100% they are 25 and 9.
		return Math.max(3, (int) Math.round(CYCLE_BASE_TICKS * Math.pow(0.72, cycle) * (0.55 + pct / 100.0)));
	}

	private static float speedPct(Entity entity) {
		// Reads naoya_speed_pct, which is written outside this class, and clamps it to [0, 100],
		// so every multiplier built from it stays between its 0% and 100% values.
		double p = entity.getPersistentData().m_128459_("naoya_speed_pct");
		if (p < 0) p = 0;
		return (float) Math.min(100.0, p);
	}

	private static Vec3 faceVec(Entity me) {
		// Builds a horizontal unit vector from yaw alone: yaw 0 gives (0, 0, 1) and yaw 90 gives
		// (-1, 0, 0), so pitch never tilts offsets built from it.
		double rot = Math.toRadians(me.m_146908_());
		return new Vec3(-Math.sin(rot), 0.0, Math.cos(rot)).m_82541_();
	}

	private static Vec3 frontOfMe(Entity me, double dist) {
		Vec3 look = me.m_20154_().m_82542_(1.0, 0.0, 1.0);
		// When the look has almost no horizontal part (squared length under 0.01), +Z is used
		// instead of normalizing a near-zero vector.
		if (look.m_82556_() < 0.01) look = new Vec3(0, 0, 1);
		return me.m_20182_().m_82549_(look.m_82541_().m_82490_(dist));
	}

	private static void yankTarget(ServerLevel serverLevel, LivingEntity target, Vec3 to) {
		serverLevel.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
				target.m_20189_(), 2, 0.12, 0.12, 0.12, 0.08);
		// The target is moved with m_6021_, and both f_19789_ and its velocity are reset.
		// Particles are spawned at the old and new positions; yankSilent does the same moves
		// without particles.
		target.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		target.f_19789_ = 0.0F;
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
		serverLevel.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + target.m_20206_() * 0.5,
				to.f_82481_, 2, 0.1, 0.1, 0.1, 0.06);
	}

	/** Silent instant reposition — used inside hit-by-hit animations so a high-hit-
	 *  count combo doesn't flood the world with particles. */
	private static void yankSilent(LivingEntity target, Vec3 to) {
		target.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		target.f_19789_ = 0.0F;
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
	}

	private static void faceMe(LivingEntity target, Entity me) {
		// Yaw is atan2(dz, dx) minus 90, the same convention as faceVec; a caster due +Z of the
		// target gives yaw 0.
		Vec3 d = me.m_20182_().m_82546_(target.m_20182_());
		target.m_146922_((float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0));
		target.m_5618_(target.m_146908_());
		target.m_5616_(target.m_146908_());
	}

	/** Turns the attacker's look directly onto the target. Players also get a
	 *  position packet so their client camera follows; other entities just get
	 *  the sync flag. */
	private static void lockCameraOnTarget(Entity attacker, LivingEntity target) {
		Vec3 from = attacker instanceof LivingEntity le
				? le.m_146892_() : attacker.m_20182_().m_82520_(0.0, 1.62, 0.0);
		Vec3 to = target.m_146892_();
		Vec3 dir = to.m_82546_(from).m_82541_();
		// Uses the inverse of faceVec's convention: a direction of (0, 0, 1) gives yaw 0 and (-1,
		// 0, 0) gives yaw 90. Pitch is negative when the target's eyes are above the caster's.
		float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
		float pitch = (float) Math.toDegrees(-Math.asin(dir.f_82480_));
		attacker.m_146922_(yaw);
		attacker.m_146926_(pitch);
		attacker.m_5616_(yaw);
		if (attacker instanceof LivingEntity le) { le.f_20885_ = yaw; le.f_20883_ = yaw; }
		if (attacker instanceof ServerPlayer sp) {
			sp.f_8906_.m_9829_(new ClientboundPlayerPositionPacket(
					sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), yaw, pitch,
					Collections.emptySet(), 0));
		} else {
			attacker.f_19864_ = true;
		}
	}

	private static void blinkWithTrail(ServerLevel serverLevel, Entity entity, Vec3 to) {
		// Afterimages start from the caster's mid-height and sit 30%, 55% and 80% of the way to
		// the destination.
		Vec3 from = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
		for (int i = 0; i < 3; i++) {
			double f = 0.3 + i * 0.25;
			NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity, from.m_165921_(to, f));
		}
		serverLevel.m_8767_(ParticleTypes.f_123796_, from.f_82479_, from.f_82480_, from.f_82481_,
				2, 0.12, 0.10, 0.12, 0.08);
		entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		entity.f_19789_ = 0.0F;
		serverLevel.m_8767_(ParticleTypes.f_123796_, to.f_82479_, to.f_82480_ + entity.m_20206_() * 0.5,
				to.f_82481_, 2, 0.1, 0.1, 0.1, 0.06);
	}

	/** Silent blink — two trail afterimages and no particles. */
	private static void blinkSilent(ServerLevel serverLevel, Entity entity, Vec3 to) {
		// Places two afterimages at 35% and 70% of the way, then makes the same move as
		// blinkWithTrail without particles.
		Vec3 from = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
		for (int i = 0; i < 2; i++) {
			double f = 0.35 + i * 0.35;
			NaobitoCrushWithSpeedProcedure.spawnAfterimage(serverLevel, entity, from.m_165921_(to, f));
		}
		entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
		entity.f_19789_ = 0.0F;
	}

	private static void bumpHits(Entity entity) {
		// The counter is not reset by start or endSkill, so it keeps growing across runs.
		entity.getPersistentData().m_128347_("naobito_combo_hits",
				entity.getPersistentData().m_128459_("naobito_combo_hits") + 1.0);
	}

	private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
		Vec3 ab = b.m_82546_(a);
		Vec3 ap = p.m_82546_(a);
		double len = ab.m_82556_();
		if (len < 1.0E-6) return p.m_82554_(a);
		// Projects p onto segment a-b, clamping t to [0, 1] so points beyond either end measure to
		// that end. Example: a = (0,0,0), b = (4,0,0), p = (2,3,0) gives t = 0.5 and distance 3,
		// inside the 3.4 contact radius. A segment under 1e-6 squared length falls back to the
		// distance to a.
		double t = Math.max(0.0, Math.min(1.0, ap.m_82526_(ab) / len));
		return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
	}

	private static void endSkill(ServerLevel serverLevel, Entity entity, boolean isShiftMode) {
		if (entity instanceof LivingEntity le0) {
			AttributeInstance tnAttr = le0.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
			// The TECHNIQUENUMBER attribute is given 0.0 through m_22100_ only when m_22135_
			// returns exactly 67.0; any exception from that call is swallowed.
			if (tnAttr != null && tnAttr.m_22135_() == 67.0) {
				try { tnAttr.m_22100_(0.0); } catch (Exception ignored) {}
			}
		}
		// Clears every key that selects a stage, plus the stored shift choice, so the next execute
		// starts a fresh run. Cycle, ptick and baseY are left as they are and get rewritten by the
		// next begin call.
		entity.getPersistentData().m_128379_("naobito_combo_active", false);
		entity.getPersistentData().m_128405_("naobito_combo_mode", MODE_DASH);
		entity.getPersistentData().m_128347_("naobito_combo_tick", 0.0);
		entity.getPersistentData().m_128473_("naobito_combo_tid");
		entity.getPersistentData().m_128473_("naobito_combo_shift");
		entity.getPersistentData().m_128473_("naobito_shift_held");
		entity.m_20242_(false);
		// Velocity is cut to 20% when the run ends.
		entity.m_20256_(entity.m_20184_().m_82490_(0.2));
		entity.f_19864_ = true;
		if (entity instanceof LivingEntity le) {
			// The cooldown effect lasts 58 ticks after a shift run and 42 ticks otherwise.
			le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), isShiftMode ? 58 : 42, 0, false, false));
			le.m_21195_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get());
			le.f_19789_ = 0.0F;
		}
		if (!isShiftMode)
			serverLevel.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5,
					entity.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
	}
}
