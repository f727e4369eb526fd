package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.DaburaLightspeedEntity;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * DABURA SKILL 4 — LIGHTSPEED.
 *
 * Phase "dash" (phase == 0): he streaks along his look direction, carving a path
 * and leaving afterimages. Looking upward while airborne keeps the dash going,
 * draining Cursed Energy each tick. The first valid enemy on the path switches to
 * the impact phase; walls, the ground or the end of the dash trigger the slam.
 *
 * Phase "impact" (phase == 1): both are frozen, the kick finisher plays, the
 * victim is struck and knocked away, and the dash ends in the slam.
 */
public class DaburaLightspeedProcedure {

	private static final String TAG_ACTIVE = "dabura_lightspeed_active";
	private static final String TAG_TICK = "dabura_lightspeed_tick";
	private static final String TAG_PHASE = "dabura_lightspeed_phase"; // 0=dash 1=impact
	private static final String TAG_TOTAL = "dabura_lightspeed_total"; // total dash distance
	private static final String TAG_VICTIM = "dabura_lightspeed_victim"; // entity id, -1 = none

	// Key prefix of the last afterimage position.
	private static final String P_GHOST = "dabura_lightspeed_g";

	private static final double SKILL_ID = 4;

	/** Phases. */
	private static final int PHASE_DASH = 0;
	private static final int PHASE_IMPACT = 1;

	/** Forward dash velocity (blocks/tick). */
	private static final double DASH_SPEED = 3.4;

	/** Ticks after which a dash that is not rising into the sky ends. */
	private static final double DASH_TICKS = 32.0;

	/** Hard cap on the sky-rise in ticks. */
	private static final double SKY_MAX_TICKS = 240;

	/** Lowest look.y that counts as "rising" (positive look.y = looking up). */
	private static final double SKY_PITCH = 0.12;

	/** Cursed Energy drained per tick while rising. The dash ends if he can't pay. */
	private static final double SKY_DRAIN = 20.0;

	/** Charge-impact radius around his hitbox center. */
	private static final double HIT_RADIUS = 1.8;

	/** Path-carve sphere radius. */
	private static final double CARVE_RADIUS = 3.0;

	/** Block delete radius of the slam. */
	private static final double SLAM_DELETE_RADIUS = 12.0;

	/** Enemy damage radius of the slam — wider than the delete radius. */
	private static final double SLAM_DAMAGE_RADIUS = 15.0;

	/** Damage scale for the ground slam. */
	private static final double SLAM_DAMAGE_SCALE = 0.8;

	/** Damage scale for the beam-kick finisher. */
	private static final double KICK_DAMAGE_SCALE = 0.6;

	/** Ticks the impact freezes both him and the target before the strike. */
	private static final double IMPACT_FREEZE_TICKS = 15;

	/** Distance between afterimages along the dash path. */
	private static final double GHOST_SPACING = 1.6;

	/** Max ghosts spawned per tick while bridging the projection gap. */
	private static final int MAX_GHOSTS_PER_TICK = 6;

	/** Per-victim hit cooldown in ticks. */
	private static final double HIT_COOLDOWN_TICKS = 25;

	/** Whether the lightspeed dash is running on this entity. */
	public static boolean isActive(Entity entity) {
		if (entity == null) {
			return false;
		}
		// Only the value 4 counts as active here.
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
	}

	/** Start the lightspeed dash. */
	public static boolean start(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_()) {
			return false;
		}
		if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
			return false;
		}
		if (!(world instanceof ServerLevel sl)) {
			return false;
		}
		// Any nonzero value blocks a new start, not only this skill's 4. stop writes 0 so the next
		// cast can begin.
		if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0) {
			return false;
		}
		// Mounted: the dash can't be used on a mount.
		if (le.m_20159_()) {
			return false;
		}

		SkillAnim.snapshotCharge(le);
		DaburaSkillsUtil.ampStrike(le, 20, 120);

		// Self-inflicted cast cost: 20% of max HP.
		try {
			// Paid before any state is written; for example, max health 20 costs 4. If this
			// throws, the cost is skipped but the dash still starts.
			float cost = le.m_21233_() * 0.20F;
			if (cost > 0) le.m_6469_(le.m_269291_().m_269341_(), cost);
		} catch (Exception ignored) {}

		CompoundTag data = entity.getPersistentData();
		data.m_128347_(TAG_ACTIVE, SKILL_ID);
		data.m_128347_(TAG_TICK, 0);
		data.m_128347_(TAG_PHASE, PHASE_DASH);
		data.m_128347_(TAG_TOTAL, 0);
		data.m_128347_(TAG_VICTIM, -1.0);

		// Remember the launch point for the afterimage trail and spawn the first afterimage.
		putVec(data, P_GHOST, le.m_20182_());
		DaburaLightspeedEntity.spawn(sl, le, le.m_20185_(), le.m_20186_(), le.m_20189_(),
				le.m_146908_(), le.m_146909_(), 2.4f, 1.0f);
		Vec3 start = le.m_20182_();
		DaburaLightUtil.lightMotes(sl, start.f_82479_, start.f_82480_ + 0.9, start.f_82481_, 10, 0.5);
		DaburaLightUtil.sparkBurst(sl, start.f_82479_, start.f_82480_ + 0.9, start.f_82481_, 8, 0.5);
		DaburaLightUtil.playDash(sl, start.f_82479_, start.f_82480_, start.f_82481_);
		SkillAnim.playAnimation(sl, le, "sprint_projection");
		le.m_21011_(InteractionHand.MAIN_HAND, true);
		return true;
	}

	/** Per-tick driver. */
	public static void execute(LevelAccessor world, Entity entity) {
		// Does not check TAG_ACTIVE itself, so callers should drive it only while isActive holds.
		if (entity == null || world.m_5776_()) {
			return;
		}
		// A dead or non-living entity has its state cleared so the skill does not resume.
		if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
			stop(entity);
			return;
		}
		if (!(world instanceof ServerLevel sl)) {
			return;
		}

		CompoundTag data = entity.getPersistentData();
		// A missing phase reads as 0, which is the dash.
		int phase = (int) data.m_128459_(TAG_PHASE);
		// Counts from 1 on the first call after start.
		double tick = data.m_128459_(TAG_TICK) + 1;
		data.m_128347_(TAG_TICK, tick);

		// Camera override while the dash is live.
		SkillAnim.applySkillCamera(le);

		if (phase == PHASE_IMPACT) {
			impactTick(sl, le, tick);
		} else {
			dashTick(sl, le, tick);
		}
	}

	/** One tick of the dash phase. */
	private static void dashTick(ServerLevel sl, LivingEntity le, double tick) {
		CompoundTag data = le.getPersistentData();

		// Launch along the look direction at constant speed.
		Vec3 look = le.m_20154_().m_82541_();
		Vec3 prev = le.m_20182_();
		le.m_20256_(look.m_82490_(DASH_SPEED));
		le.f_19812_ = true;
		le.f_19864_ = true;
		le.f_19789_ = 0;

		// Adds the full step every tick whether or not he actually moved, so a dash pressed
		// against a wall still builds the slam bonus.
		data.m_128347_(TAG_TOTAL, data.m_128459_(TAG_TOTAL) + DASH_SPEED);

		// Carve a body-height path segment where he just moved through.
		double half = le.m_20206_() * 0.5;
		// The segment runs from where he stood this tick to one full step ahead (3.4 blocks along
		// look), raised to mid-body height. Both carving and the victim sweep use it.
		Vec3 a = prev.m_82520_(0, half, 0);
		Vec3 b = prev.m_82549_(look.m_82490_(DASH_SPEED)).m_82520_(0, half, 0);
		carvePath(sl, a, b, CARVE_RADIUS, le);
		trail(sl, le, le.m_20182_());
		// Refresh the run-loop pose periodically.
		if ((int) tick % 20 == 1) {
			SkillAnim.playAnimation(sl, le, "sprint");
		}
		if ((int) tick % 4 == 0) {
			DaburaLightUtil.sparkBurst(sl, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 6, 0.4);
		}

		// Charge impact — nearest valid living entity along the path.
		LivingEntity victim = sweepVictim(sl, le, a, b);
		// Checked before the collision tests, so an enemy caught on the same tick as a wall hit
		// still gets the kick rather than the slam.
		if (victim != null) {
			beginImpact(sl, le, victim);
			return;
		}

		// A wall hit slams; after a short grace so the launch can't self-trigger.
		if (tick > 2 && le.f_19862_) {
			slam(sl, le, le.m_20182_());
			return;
		}
		if (tick > 2 && le.f_19863_) {
			// A look pitch below −0.3 counts as diving.
			if (look.f_82480_ < -0.3 || le.m_20096_()) {
				// Diving into the ground, or grounded: slam.
				slam(sl, le, le.m_20182_());
				return;
			}
			// Vertical collision while airborne (ceiling bump): end in place.
			if (!le.m_20096_()) {
				landFinish(sl, le);
				return;
			}
		}

		// This branch returns before the DASH_TICKS check. While he looks up and stays airborne,
		// the dash ignores the 32-tick limit and runs on toward SKY_MAX_TICKS.
		boolean sky = look.f_82480_ > SKY_PITCH && !le.m_20096_();
		if (sky) {
			// The rise continues while he looks up, until the timer cap or until he
			// runs out of Cursed Energy.
			if (tick > SKY_MAX_TICKS || !drainEnergy(le, SKY_DRAIN)) {
				groundEnd(sl, le);
				return;
			}
			if ((int) tick % 20 == 0) {
				DaburaLightUtil.lightMotes(sl, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_(), 4, 0.8);
			}
			return;
		}

		// On a level dash this ends at tick 32, after 32 × 3.4 = 108.8 blocks of counted distance.
		if (tick >= DASH_TICKS) {
			groundEnd(sl, le);
			return;
		}
	}

	/** End the dash: slam if the ground is at most 8 blocks below him, otherwise
	 *  end in place. */
	private static void groundEnd(ServerLevel sl, LivingEntity le) {
		try {
			double gy = DaburaLightUtil.groundBelow(sl, le.m_20185_(), le.m_20189_(), le.m_20186_() + 1);
			// Ground is found by scanning down from one block above his feet. Within 8 blocks he
			// slams; farther away, or on an error, he ends in place.
			if (le.m_20186_() - gy <= 8) {
				slam(sl, le, le.m_20182_());
				return;
			}
		} catch (Exception ignored) {}
		landFinish(sl, le);
	}

	/** Nearest living entity whose hitbox contains the segment start or is crossed by
	 *  the path segment. */
	private static LivingEntity sweepVictim(ServerLevel sl, LivingEntity le, Vec3 a, Vec3 b) {
		try {
			// The broad box grows by HIT_RADIUS + 0.5 = 2.3 blocks. The exact test below only
			// grows each hitbox by 0.3, so HIT_RADIUS only widens the candidate search.
			AABB broad = new AABB(a, b).m_82400_(HIT_RADIUS + 0.5);
			java.util.List<LivingEntity> found = sl.m_6443_(LivingEntity.class, broad,
					e -> DaburaLightUtil.isValidVictim(le, e));
			LivingEntity best = null;
			double bestD = Double.MAX_VALUE;
			for (LivingEntity e : found) {
				AABB body = e.m_20191_().m_82400_(0.3);
				if (body.m_82390_(a) || !body.m_82371_(a, b).isEmpty()) {
					// Nearest is measured to his position, not to the segment.
					double d = e.m_20270_(le);
					if (d < bestD) { bestD = d; best = e; }
				}
			}
			return best;
		} catch (Exception ignored) {}
		return null;
	}

	/** Drain Cursed Energy for one tick of sustained rising. Returns false (and takes
	 *  nothing) when he can't afford {@code amount}. Returns true if the drain came out
	 *  fully, or if the attribute is absent. */
	private static boolean drainEnergy(LivingEntity le, double amount) {
		try {
			AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
			if (attr == null) return true;
			double ce = attr.m_22135_();
			// Checked before subtracting, so the value never drops below zero. A missing attribute
			// or an error makes the rise free.
			if (ce < amount) return false;
			attr.m_22100_(ce - amount);
			return true;
		} catch (Exception ignored) {
			return true;
		}
	}

	/** Stop in place and end the technique without a slam. */
	private static void landFinish(ServerLevel sl, LivingEntity le) {
		le.m_20256_(Vec3.f_82478_);
		le.f_19812_ = true;
		le.f_19864_ = true;
		le.f_19789_ = 0;
		try {
			le.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, false, false));
		} catch (Exception ignored) {}
		SkillAnim.stopAnimation(le);
		stop(le);
	}

	/** Switch to the impact phase: freeze him and the caught victim. */
	private static void beginImpact(ServerLevel sl, LivingEntity le, LivingEntity victim) {
		CompoundTag data = le.getPersistentData();
		data.m_128347_(TAG_PHASE, PHASE_IMPACT);
		// Resetting the tick makes the impact count from 1: the kick animation plays at 4 and the
		// strike lands at 15.
		data.m_128347_(TAG_TICK, 0);
		// Stored as a number and resolved again every impact tick. If it no longer resolves to a
		// valid victim, the freeze and slam still run with no kick.
		data.m_128347_(TAG_VICTIM, victim.m_19879_());
		DaburaSkillsUtil.ampStrike(le, 20, 120);

		le.m_20256_(Vec3.f_82478_);
		victim.m_20256_(Vec3.f_82478_);
		victim.f_19812_ = true;
		victim.f_19864_ = true;
		try {
			// 15 + 10 = 25 ticks, so the effect outlasts the 15-tick freeze.
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) IMPACT_FREEZE_TICKS + 10, 4, false, true));
		} catch (Exception ignored) {}
		try {
			le.m_7618_(EntityAnchorArgument.Anchor.EYES, victim.m_20182_());
		} catch (Exception ignored) {}

		try {
			le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SCREENSHAKEEFFECT.get(),
					(int) IMPACT_FREEZE_TICKS + 10, 14, false, false));
		} catch (Exception ignored) {}

		DaburaLightUtil.playCharge(sl, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_());
		DaburaLightUtil.playDash(sl, le.m_20185_(), le.m_20186_() + 1.0, le.m_20189_());
	}

	/** Per-tick during the charge-impact phase. */
	private static void impactTick(ServerLevel sl, LivingEntity le, double tick) {
		LivingEntity victim = impactVictim(le);
		le.m_20256_(Vec3.f_82478_);
		le.f_19812_ = true;
		le.f_19864_ = true;
		le.f_19789_ = 0;

		if (victim != null && victim.m_6084_()) {
			victim.m_20256_(Vec3.f_82478_);
			victim.f_19812_ = true;
			victim.f_19864_ = true;
			try {
				le.m_7618_(EntityAnchorArgument.Anchor.EYES, victim.m_20182_());
			} catch (Exception ignored) {}
			if ((int) tick % 5 == 1) {
				DaburaLightUtil.lightMotes(sl, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 3, 1.0);
			}
		}

		// Frame 4 — play the kick animation as the finisher.
		if (tick == 4) {
			SkillAnim.playFinisher(sl, le, "kick_right_projection");
			le.m_21011_(InteractionHand.MAIN_HAND, true);
			// Beam effect at kick height.
			Vec3 kp = le.m_20182_().m_82520_(0, le.m_20206_() * 0.6, 0);
			DaburaLightUtil.playBeam(sl, kp.f_82479_, kp.f_82480_, kp.f_82481_, 0.9f, 1.7f);
		}
		// Frame 15 — strike.
		if (tick >= IMPACT_FREEZE_TICKS) {
			double power = SkillAnim.power(le);
			// Kick hits the victim.
			if (victim != null && victim.m_6084_()) {
				// Example: base 20 and power 1.0 give 20 × 0.6 × 1.0 = 12 damage.
				float kickDmg = (float) (SkillAnim.baseDamageSnap(le) * KICK_DAMAGE_SCALE * power);
				DaburaLightUtil.hit(sl, victim, le, kickDmg);
				Vec3 away = victim.m_20182_().m_82546_(le.m_20182_());
				away = new Vec3(away.f_82479_, 0, away.f_82481_);
				// Closer than 0.1 blocks horizontally there is no usable direction, so his look is
				// used instead. That look may tilt the throw vertically before the 2.8 scale and
				// 1.2 lift.
				if (away.m_82556_() < 0.01) {
					away = le.m_20154_();
				}
				away = away.m_82541_();
				victim.m_20256_(away.m_82490_(2.8).m_82520_(0, 1.2, 0));
				victim.f_19812_ = true;
				victim.f_19864_ = true;
				victim.f_19789_ = 0;
			}
			// Impact flash and sounds.
			Vec3 at = le.m_20182_();
			try {
				sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_,
						at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
						2, 0.4, 0.6, 0.4, 0.0);
			} catch (Exception ignored) {}
			DaburaLightUtil.play(sl, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, SoundEvents.f_12313_, 1.2f, 0.6f);
			DaburaLightUtil.play(sl, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, SoundEvents.f_11983_, 1.0f, 1.1f);
			// Shard burst of the block at his feet.
			try {
				net.minecraft.world.level.block.state.BlockState ground = sl.m_8055_(
						net.minecraft.core.BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
				if (!ground.m_60795_()) {
					com.Lansano.jujutsu_origins.entity.CubeShardEntity.burst(
							sl, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 18, 1.2, ground);
				}
			} catch (Exception ignored) {}


			// Chain into the ground slam right where he stands.
			slam(sl, le, le.m_20182_());
		}
	}

	/** Resolve the impact victim by entity id. Stale ids simply yield null. */
	private static LivingEntity impactVictim(LivingEntity le) {
		try {
			double id = le.getPersistentData().m_128459_(TAG_VICTIM);
			if (id < 0) {
				return null;
			}
			Entity found = DaburaLightUtil.resolveEntityId(le.m_9236_(), (int) id);
			if (found instanceof LivingEntity target && DaburaLightUtil.isValidVictim(le, target)) {
				return target;
			}
		} catch (Exception ignored) {}
		return null;
	}

	/** Damage + throw one entity (per-victim hit cooldown). */
	private static void strike(ServerLevel sl, LivingEntity le, LivingEntity e, Vec3 dir, double tick, float dmg) {
		if (e instanceof net.minecraft.world.entity.player.Player pl && (pl.m_7500_() || pl.m_5833_())) return;
		// Per-victim damage cooldown.
		if (alreadyHit(le, e, tick)) return;
		markHit(le, e, tick);
		DaburaLightUtil.hit(sl, e, le, dmg);
		// The slam passes (0,1,0), so the horizontal part is zero and the throw becomes straight
		// up at 1.2, added to the current velocity. With y fixed at 0.22 the length check below
		// always passes.
		Vec3 throwDir = new Vec3(dir.f_82479_, 0.22, dir.f_82481_);
		if (throwDir.m_82556_() > 1e-6) {
			e.m_20256_(e.m_20184_().m_82549_(throwDir.m_82541_().m_82490_(1.2)));
			e.f_19864_ = true;
		}
		try {
			e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 1, false, true));
		} catch (Exception ignored) {}
		DaburaLightUtil.sparkBurst(sl, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 10, 0.4);
	}

	/** Carve sphere-radius holes at every step between {@code a} and {@code b}. */
	private static void carvePath(ServerLevel sl, Vec3 a, Vec3 b, double radius, LivingEntity caster) {
		if (!DaburaLightUtil.griefAllowed(sl, caster)) {
			return;
		}
		try {
			double len = a.m_82554_(b);
			// Ceil of the length clamped to 1–6, plus the inclusive end, gives 5 sphere centers
			// for a 3.4-block step, each removing at most 60 blocks. A zero-length segment still
			// carves two identical centers.
			int samples = (int) Math.max(1, Math.min(6, Math.ceil(len / 1.0)));
			for (int s = 0; s <= samples; s++) {
				Vec3 c = a.m_82549_(b.m_82546_(a).m_82490_(samples == 0 ? 0 : (double) s / samples));
				carveSphere(sl, c, radius, 60, caster);
			}
		} catch (Exception ignored) {}
	}

	/** Clear up to {@code budget} blocks within a sphere radius, respecting protected
	 *  and unbreakable blocks. */
	private static void carveSphere(ServerLevel sl, Vec3 center, double radius, int budget, LivingEntity caster) {
		if (!DaburaLightUtil.griefAllowed(sl, caster)) {
			return;
		}
		try {
			BlockPos min = BlockPos.m_274561_(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius);
			BlockPos max = BlockPos.m_274561_(center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
			int removed = 0;
			for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
				for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
					for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
						BlockPos pos = new BlockPos(x, y, z);
						double dx = x + 0.5 - center.f_82479_;
						double dy = y + 0.5 - center.f_82480_;
						double dz = z + 0.5 - center.f_82481_;
						// Tests block centers, so a block is taken only when its center lies
						// inside the radius.
						if (Math.sqrt(dx * dx + dy * dy + dz * dz) > radius) continue;
						BlockState st = sl.m_8055_(pos);
						if (st.m_60795_()) continue;
						// Negative destroy speed (unbreakable blocks) and anything above 100 are
						// skipped along with protected blocks.
						if (!DaburaLightUtil.isProtectedBlock(sl, pos, st) && st.m_60800_(sl, pos) >= 0.0F && st.m_60800_(sl, pos) <= 100.0F) {
							sl.m_46961_(pos, false); // no drops
							// The scan runs x, then y, then z from the low corner, so when the
							// budget runs out the high-coordinate side survives. The slam sphere
							// of radius 12 holds about 7,200 blocks against a budget of 2500, so
							// solid ground is only partly cleared.
							if (++removed >= budget) return;
						}
					}
				}
			}
		} catch (Exception ignored) {}
	}

	/** Lay afterimage bodies (up to {@link #MAX_GHOSTS_PER_TICK}) spaced along his dash
	 *  since the last trail point. */
	private static void trail(ServerLevel sl, LivingEntity le, Vec3 to) {
		CompoundTag data = le.getPersistentData();
		Vec3 last = getVec(data, P_GHOST);
		Vec3 delta = to.m_82546_(last);
		double len = delta.m_82553_();
		// Below the spacing nothing spawns and the stored point stays put, so short per-tick moves
		// add up until one ghost fits.
		if (len < GHOST_SPACING) return;           // not far enough yet to lay a new afterimage
		Vec3 dir = delta.m_82490_(1.0 / len);
		// The cap of 6 covers 9.6 blocks per tick. A 3.4-block dash step lays 2 ghosts (3.2
		// blocks) and carries 0.2 forward.
		int n = Math.min(MAX_GHOSTS_PER_TICK, (int) (len / GHOST_SPACING));
		Vec3 p = last;
		for (int i = 0; i < n; i++) {
			p = p.m_82549_(dir.m_82490_(GHOST_SPACING));
			DaburaLightspeedEntity.spawn(sl, le, p.f_82479_, p.f_82480_, p.f_82481_,
					le.m_146908_(), le.m_146909_(), 2.0f, 1.0f);
		}
		// Stores the last ghost, not the target point. Leftover distance, including any beyond the
		// cap, is laid on later calls.
		putVec(data, P_GHOST, p);
	}

	/**
	 * The slam finisher: clears blocks within {@link #SLAM_DELETE_RADIUS}, hits every
	 * enemy within {@link #SLAM_DAMAGE_RADIUS}, plays the shockwaves, then ends the
	 * technique with its cooldown.
	 */
	private static void slam(ServerLevel sl, LivingEntity le, Vec3 at) {
		// Speed bonus — a longer dash hits harder.
		double total = Math.max(1.0, le.getPersistentData().m_128459_(TAG_TOTAL));
		// The bonus is total / 60 clamped to 1.0–1.5. A full 32-tick dash gives 108.8 / 60 = 1.81,
		// which clamps to 1.5. At 17 ticks or fewer (57.8 blocks) it stays 1.0.
		double speedBonus = Math.max(1.0, Math.min(1.5, total / 60.0));
		float base = SkillAnim.baseDamageSnap(le);
		// Read before stop zeroes it. After an impact this is the impact-phase count (about 15),
		// because beginImpact resets the tick. After a plain dash it is the dash tick.
		double tick = le.getPersistentData().m_128459_(TAG_TICK);

		// Fill the afterimage trail up to the slam point.
		trail(sl, le, at);
		le.m_20256_(Vec3.f_82478_);
		le.f_19812_ = true;
		le.f_19864_ = true;
		le.f_19789_ = 0;

		// 1) Clear the landing area around him.
		Vec3 center = at.m_82520_(0, le.m_20206_() * 0.5, 0);
		if (DaburaLightUtil.griefAllowed(sl, le)) {
			carveSphere(sl, center, SLAM_DELETE_RADIUS, 2500, le);
		}

		// 2) Wide damage; falls back to direct strikes if the area hit found no one.
		float slamDmg = (float) (base * SLAM_DAMAGE_SCALE * speedBonus);
		int hit = DaburaLightUtil.areaHit(sl, le, center, SLAM_DAMAGE_RADIUS, slamDmg, 0.45);
		if (hit == 0) {
			// A cube of half-width 15 around the center, not a sphere.
			AABB zone = new AABB(center, center).m_82400_(SLAM_DAMAGE_RADIUS);
			java.util.List<LivingEntity> found = sl.m_6443_(LivingEntity.class, zone,
					e -> DaburaLightUtil.isValidVictim(le, e));
			// Each fallback strike deals 60% of the slam damage. Base 20 with bonus 1.5 gives
			// slamDmg 24 and 14.4 per strike.
			for (LivingEntity e : found) strike(sl, le, e, new Vec3(0, 1, 0), tick, slamDmg * 0.6f);
		}

		// 3) Impact read — light + spark burst.
		DaburaLightUtil.lightMotes(sl, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 24, 2.0);
		DaburaLightUtil.sparkBurst(sl, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 24, 2.0);
		// Shockwave ring + a delayed second wave.
		com.Lansano.jujutsu_origins.entity.DaburaShockwaveEntity.burst(
				sl, at.f_82479_, at.f_82480_ + 0.15, at.f_82481_, 12.0f, 28);
		DaburaLightUtil.playSlam(sl, at.f_82479_, at.f_82480_, at.f_82481_);
		try {
			final double fx = at.f_82479_, fy = at.f_82480_, fz = at.f_82481_;
			// The second wave fires 12 ticks later at the captured slam point and is skipped if he
			// has died by then.
			JujutsuKaisenMod.queueServerWork(12, () -> {
				try {
					if (!le.m_6084_()) return;
					net.minecraft.world.level.Level lv = le.m_9236_();
					if (!(lv instanceof ServerLevel sl2)) return;
					com.Lansano.jujutsu_origins.entity.DaburaShockwaveEntity.burst(
							sl2, fx, fy + 0.15, fz, 7.2f, 20);
					DaburaLightUtil.play(sl2, fx, fy + 1.0, fz, SoundEvents.f_11913_, 1.1f, 0.55f);
				} catch (Exception ignored) {}
			});
		} catch (Exception ignored) {}

		// 4) Finish out + cooldown.
		stop(le);
		SkillAnim.stopAfterFinisher(le, 4);
		SkillAnim.stopAnimation(le);
		try {
			le.m_21195_(MobEffects.f_19597_);
			if (!SkillAnim.isCreative(le)) {
				// 8 × 20 = 160 ticks.
				le.m_7292_(new MobEffectInstance(
						JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
						8 * 20, 0, false, false));
			}
		} catch (Exception ignored) {}
	}

	/** Clear all transient state for the skill — idempotent. */
	static void stop(Entity entity) {
		if (entity == null) return;
		CompoundTag data = entity.getPersistentData();
		data.m_128347_(TAG_ACTIVE, 0);
		data.m_128347_(TAG_TICK, 0);
		data.m_128347_(TAG_PHASE, PHASE_DASH);
		data.m_128347_(TAG_TOTAL, 0);
		data.m_128347_(TAG_VICTIM, -1.0);
		// Remove waypoint keys.
		for (int i = 0; i <= 16; i++) {
			data.m_128473_("dabura_lightspeed_w" + i + "x");
			data.m_128473_("dabura_lightspeed_w" + i + "y");
			data.m_128473_("dabura_lightspeed_w" + i + "z");
		}
		// This list includes the trail-point keys (gx, gy, gz), so stop also resets the afterimage
		// trail.
		for (String s : new String[]{
				"dabura_lightspeed_count", "dabura_lightspeed_index",
				"dabura_lightspeed_leg_tick", "dabura_lightspeed_leg_dur",
				"dabura_lightspeed_sx", "dabura_lightspeed_sy", "dabura_lightspeed_sz",
				"dabura_lightspeed_dx", "dabura_lightspeed_dy", "dabura_lightspeed_dz",
				"dabura_lightspeed_gx", "dabura_lightspeed_gy", "dabura_lightspeed_gz",
				"dabura_lightspeed_topx", "dabura_lightspeed_topy", "dabura_lightspeed_topz"}) {
			try { data.m_128473_(s); } catch (Exception ignored) {}
		}
		try { data.m_128473_("dabura_hits"); } catch (Exception ignored) {}
		SkillAnim.resetSkillState(entity);
		SkillAnim.stopAnimation(entity);
	}

	private static void putVec(CompoundTag data, String prefix, Vec3 v) {
		data.m_128347_(prefix + "x", v.f_82479_);
		data.m_128347_(prefix + "y", v.f_82480_);
		data.m_128347_(prefix + "z", v.f_82481_);
	}
	private static Vec3 getVec(CompoundTag data, String prefix) {
		return new Vec3(data.m_128459_(prefix + "x"), data.m_128459_(prefix + "y"), data.m_128459_(prefix + "z"));
	}

	// --- per-victim hit cooldown (stored on the caster as "uuid@tick" entries) ---

	private static boolean alreadyHit(LivingEntity le, LivingEntity other, double tick) {
		try {
			CompoundTag data = le.getPersistentData();
			if (!(data.m_128423_("dabura_hits") instanceof ListTag lt)) return false;
			String id = other.m_20148_().toString();
			for (int i = 0; i < lt.size(); i++) {
				String entry = lt.m_128778_(i);
				// Splits at the first '@'; the UUID text contains none. Entries without '@', or
				// with an unparsable tick, never block a hit.
				int at = entry.indexOf('@');
				if (at < 0) continue;
				if (entry.substring(0, at).equals(id)) {
					try {
						double when = Double.parseDouble(entry.substring(at + 1));
						if (tick - when < HIT_COOLDOWN_TICKS) return true;
					} catch (NumberFormatException ignored) {}
				}
			}
			return false;
		} catch (Exception ignored) { return false; }
	}

	private static void markHit(LivingEntity le, LivingEntity other, double tick) {
		try {
			CompoundTag data = le.getPersistentData();
			ListTag lt;
			if (data.m_128423_("dabura_hits") instanceof ListTag existing) lt = existing;
			else { lt = new ListTag(); data.m_128365_("dabura_hits", lt); }
			// Entries are appended, never replaced. Any entry for the victim younger than
			// HIT_COOLDOWN_TICKS blocks a hit.
			lt.add(StringTag.m_129297_(other.m_20148_().toString() + "@" + tick));
		} catch (Exception ignored) {}
	}
}
