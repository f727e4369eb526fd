package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SoulFxEntity;
import com.Lansano.jujutsu_origins.network.DaburaAnimPacket;
import com.Lansano.jujutsu_origins.network.ModuloFxPacket;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * "Soul Cleave" — Modulo dashes forward, grabs the first target he touches,
 * carves it with repeated slashes while holding it in front of him, then
 * launches it up and away with a final cross slash.
 */
public class ModuloSoulCleaveProcedure {
	private static final String TAG_ACTIVE = "modulo_cleave_active";
	private static final String TAG_TICK = "modulo_cleave_tick";
	private static final String TAG_VICTIM = "modulo_cleave_victim";
	private static final String TAG_GRABTICK = "modulo_cleave_grabtick";
	private static final int PAL = 2; // effect palette
	private static final double DASH_TICKS = 26; // dash duration before a miss
	private static final double DASH_SPEED = 1.9;
	private static final double GRAB_RANGE = 3.0; // horizontal half-width of the grab box
	private static final double CARVE_TICKS = 20; // carve duration before the launch

	public static boolean isActive(Entity entity) {
		if (entity == null)
			return false;
		// The flag is stored as a double: 1 while the skill runs, 0 once stop has cleared it.
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == 1;
	}

	// ── START ─────────────────────────────────────────────────────────────
	public static boolean start(LevelAccessor world, Entity entity) {
			if (entity == null || world.m_5776_())
			return false;
		if (!(entity instanceof LivingEntity living) || !living.m_6084_())
			return false;
		// Refuses to restart while a cleave is already running, so the state below is never reset
		// mid-skill.
		if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
			return false;

		entity.getPersistentData().m_128347_(TAG_ACTIVE, 1);
		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		// An empty victim string means nothing has been grabbed yet, and resolveVictim returns
		// null for it.
		entity.getPersistentData().m_128359_(TAG_VICTIM, "");
		// A grab tick of -1 marks the dash phase; execute treats any negative value as still
		// dashing.
		entity.getPersistentData().m_128347_(TAG_GRABTICK, -1);
			living.getPersistentData().m_128347_("skill_power", 1.5);
		living.m_21011_(InteractionHand.MAIN_HAND, true);
		if (world instanceof ServerLevel level)
			beginFire(level, living);
		return true;
	}

	// Switches to the fire phase, locks the dash direction and starts the lunge.
	private static void beginFire(ServerLevel level, LivingEntity living) {
		com.Lansano.jujutsu_origins.utils.SkillAnim.releaseToFire(living);

		living.getPersistentData().m_128347_(TAG_TICK, 0);
		living.getPersistentData().m_128359_(TAG_VICTIM, "");
		living.getPersistentData().m_128347_(TAG_GRABTICK, -1);
			// dash toward the aimed target if there is one, otherwise along the flat look direction
		LivingEntity mark = ModuloSoulDismantleProcedure.aimTarget(living.m_9236_(), living, 16, 35);
		net.minecraft.world.phys.Vec3 dir;
		if (mark != null && mark.m_6084_()) {
			net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(mark.m_20185_() - living.m_20185_(), 0,
					mark.m_20189_() - living.m_20189_());
			// A squared length of 0.01 or less means the target is within 0.1 blocks horizontally,
			// where normalizing gives no usable direction, so the flat look is used instead.
			dir = to.m_82556_() > 0.01 ? to.m_82541_() : flatLook(living);
		} else {
			dir = flatLook(living);
		}
		living.getPersistentData().m_128347_("modulo_cleave_dx", dir.f_82479_);
		living.getPersistentData().m_128347_("modulo_cleave_dz", dir.f_82481_);
			// Resistance lasts 60 ticks at amplifier 1; finish removes it early once the skill
			// ends.
			living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, false, false)); // resistance during the rush
			// lunge animation while dashing
			DaburaAnimPacket.send(living, "soul_cleave_lunge", true);
			level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(), SoundEvents.f_11867_,
					SoundSource.PLAYERS, 1F, 0.8F);
			SoulFxEntity.ring(level, living.m_20185_(), living.m_20186_() + 0.05, living.m_20189_(), 3F, 9, PAL);
	}

	private static net.minecraft.world.phys.Vec3 flatLook(LivingEntity living) {
		net.minecraft.world.phys.Vec3 look = living.m_20154_();
		net.minecraft.world.phys.Vec3 f = new net.minecraft.world.phys.Vec3(look.f_82479_, 0, look.f_82481_);
		// Looking straight up or down leaves no horizontal part, so the dash falls back to +Z.
		if (f.m_82556_() < 0.01)
			f = new net.minecraft.world.phys.Vec3(0, 0, 1);
		return f.m_82541_();
	}

	// ── EXECUTE : per-tick update (dash → grab → carve → launch) ──
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		// A dead or non-living caster clears the skill state instead of leaving it active.
		if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
			stop(entity);
			return;
		}
			if (!(world instanceof ServerLevel level)) return;

			// ── WINDUP: charge pose; dash launches on RELEASE, auto-fires when the
			// charge tops out ──
			if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
				double w = com.Lansano.jujutsu_origins.utils.SkillAnim.windupTick(level, living, false);
				if (w < 0) { // fully charged → start the dash
					beginFire(level, living);
				}
				return;
			}
			// A release during the fire phase calls beginFire again, which restarts the tick
			// count, drops any grabbed victim and re-locks the direction.
			if (com.Lansano.jujutsu_origins.utils.SkillAnim.consumeRelease(entity)) {
				beginFire(level, living);
				return;
			}

		// beginFire sets the tick to 0, so the first dash tick is 1 and a miss happens on tick 27
		// (tick > 26).
		double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
		entity.getPersistentData().m_128347_(TAG_TICK, tick);
			LivingEntity held = resolveVictim(level, entity);
		double grabTick = entity.getPersistentData().m_128459_(TAG_GRABTICK);

			// ── DASH: drive forward until a target is touched ──
		if (grabTick < 0) {
			if (tick > DASH_TICKS) {
				whiff(level, living); // no grab → miss slash
				finish(living);
				return;
			}
			double dx = entity.getPersistentData().m_128459_("modulo_cleave_dx");
			double dz = entity.getPersistentData().m_128459_("modulo_cleave_dz");
				// drive along the locked horizontal direction, damping vertical speed
				entity.m_20256_(new net.minecraft.world.phys.Vec3(dx * DASH_SPEED, entity.m_20184_().f_82480_ * 0.2,
						dz * DASH_SPEED));
			// Marks the caster's velocity to be sent to the client, and clears fall distance so
			// the dash deals no landing damage.
			entity.f_19864_ = true;
			entity.f_19789_ = 0;
				LivingEntity touch = touchVictim(level, entity);
			if (touch != null) {
				entity.getPersistentData().m_128359_(TAG_VICTIM, touch.m_20149_());
				entity.getPersistentData().m_128347_(TAG_GRABTICK, tick);
				// Stops the caster's horizontal motion on contact; the grab tick stored above
				// starts the carve phase on the next call.
				entity.m_20256_(new net.minecraft.world.phys.Vec3(0, entity.m_20184_().f_82480_ * 0.2, 0));
				// lunge ends → switch to the "clave_1" animation
				DaburaAnimPacket.send(living, "soul_cleave_lunge", false);
				DaburaAnimPacket.send(living, "clave_1", true);
				level.m_6263_(null, touch.m_20185_(), touch.m_20186_(), touch.m_20189_(), SoundEvents.f_12313_,
						SoundSource.PLAYERS, 1.2F, 0.6F);
				SoulFxEntity.ring(level, touch.m_20185_(), touch.m_20186_() + 0.05, touch.m_20189_(), 3F, 10, PAL);
			}
			return;
		}

			// ── PHASE 1 : GRAB — hold the victim, close-combat carve every 5 ticks ──
			LivingEntity victim = held;
			// If the grab happens on tick 10, held_for runs from 1 on tick 11 and the launch fires
			// on tick 31, when held_for reaches 21.
			double held_for = tick - grabTick;
		// A victim that died or can no longer be resolved ends the skill without the launch.
		if (victim == null || !victim.m_6084_() || held_for > CARVE_TICKS) {
			if (victim != null && victim.m_6084_())
				launch(level, living, victim);
			finish(living);
			return;
		}
		// the caster stays in place and the victim is pinned just in front of him
		living.m_20256_(new net.minecraft.world.phys.Vec3(0, living.m_20184_().f_82480_ * 0.1, 0));
		living.f_19864_ = true;
		net.minecraft.world.phys.Vec3 look = living.m_20154_().m_82541_();
			net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(look.f_82479_, 0, look.f_82481_);
		if (flat.m_82556_() < 0.01)
			flat = new net.minecraft.world.phys.Vec3(0, 0, 1);
		flat = flat.m_82541_();
		// The victim is pinned 1.4 blocks ahead at the caster's height, with its velocity zeroed
		// every tick.
		victim.m_6034_(living.m_20185_() + flat.f_82479_ * 1.4, living.m_20186_(), living.m_20189_() + flat.f_82481_ * 1.4);
		victim.m_20334_(0, 0, 0);
		victim.f_19864_ = true;
		victim.f_19789_ = 0;
			// A 12-tick stun reapplied every 4 ticks overlaps itself, so it never lapses during
			// the carve.
			if ((int) tick % 4 == 0)
				victim.m_7292_(new MobEffectInstance(
				JujutsuKaisenModMobEffects.STUN.get(), 12, 0, false, false));
		// held_for is never 0 in this phase, so carves land at 5, 10, 15 and 20: four hits of 0.25
		// each before the launch.
		if ((int) held_for % 5 == 0) {
			dragSlash(level, living, victim);
		}
	}

		// First living, non-allied target (creative and spectator players excluded)
		// inside the grab box around the caster.
	private static LivingEntity touchVictim(ServerLevel level, Entity caster) {
			// The box is 6 by 6 blocks horizontally, from 2 below to 2.5 above the caster's feet;
			// the first match in list order is returned, not the nearest one.
			for (Entity e : level.m_6443_(Entity.class,
				new AABB(caster.m_20185_() - GRAB_RANGE, caster.m_20186_() - 2, caster.m_20189_() - GRAB_RANGE,
					caster.m_20185_() + GRAB_RANGE, caster.m_20186_() + 2.5, caster.m_20189_() + GRAB_RANGE),
				x -> true)) {
				if (e instanceof LivingEntity target && e != caster && target.m_6084_()
					&& !(e instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) && !target.m_7307_(caster))
				return target;
		}
		return null;
	}

	// One carve hit: a quarter of the skill damage, plus a slash with a random roll
	// facing away from the caster.
	private static void dragSlash(ServerLevel level, LivingEntity caster, LivingEntity victim) {
			double skillPower = SkillAnim.power(caster);
			// With a base snapshot of 8 and power 1.5: (8 + 12) × 1.5 = 30, so each carve deals
			// 7.5 before adaptation.
			float dBase = (SkillAnim.baseDamageSnap(caster) + 12f) * (float) skillPower;
		// Adaptation grows with max health above 20 and is capped at 30: 100 max health adds 20,
		// and 140 or more adds 30.
		float adapt = Math.max(0f, (victim.m_21233_() - 20f) / 4f);
		adapt = Math.min(30f, adapt);
			ModuloYujiSkillsUtil.soulStrike(level, caster, victim, (dBase + adapt) * 0.25f);
		victim.f_19864_ = true;
		double cx = victim.m_20185_(), cy = victim.m_20186_() + 1.0, cz = victim.m_20189_();
			net.minecraft.world.phys.Vec3 to = new net.minecraft.world.phys.Vec3(victim.m_20185_() - caster.m_20185_(), 0,
				victim.m_20189_() - caster.m_20189_());
		float faceYaw = to.m_82556_() > 0.01
				? com.Lansano.jujutsu_origins.entity.SoulDismantleEntity.facingYaw(to.m_82541_())
				: caster.m_146908_();
			com.Lansano.jujutsu_origins.entity.SoulDismantleEntity.soulSlash(level, cx, cy, cz, faceYaw, (float) (4.2 * skillPower),
						12, 200f, 0, (float) ((level.f_46441_.m_188500_() * 140) - 70), PAL);
			level.m_6263_(null, cx, cy, cz, SoundEvents.f_12313_, SoundSource.PLAYERS, 1.1F, 0.9F);
			ModuloFxPacket.send(level, cx, cy, cz, PAL, 0.5F, 28f);
	}

	// Final hit after the carve: heavier damage, knocks the victim up along the
	// caster's look, with a cross slash, ring and sounds.
	private static void launch(ServerLevel level, LivingEntity caster, LivingEntity victim) {
			double skillPower = SkillAnim.power(caster);
			float dBase = (SkillAnim.baseDamageSnap(caster) + 12f) * (float) skillPower;
		float adapt = Math.max(0f, (victim.m_21233_() - 20f) / 4f);
		adapt = Math.min(30f, adapt);
		// the launch slice: ×0.6 of the (power-scaled) base+adaptation.
			ModuloYujiSkillsUtil.soulStrike(level, caster, victim, (dBase + adapt) * 0.6f);
		// hurl the victim up and along the caster's look direction.
			net.minecraft.world.phys.Vec3 look = caster.m_20154_().m_82541_();
		// The vertical push is a fixed 1.6 whatever the look pitch; only the horizontal look
		// scales the throw.
		victim.m_20256_(new net.minecraft.world.phys.Vec3(look.f_82479_ * 1.6, 1.6, look.f_82481_ * 1.6));
		victim.f_19864_ = true;
			double cx = victim.m_20185_(), cy = victim.m_20186_() + 1.0, cz = victim.m_20189_();
			com.Lansano.jujutsu_origins.entity.SoulDismantleEntity.soulCross(level, cx, cy, cz, caster.m_146908_(),
					(float) (5.0 * skillPower), 16, 200f, 34f, PAL);
			SoulFxEntity.ring(level, cx, victim.m_20186_() + 0.05, cz, (float) (4.5 * skillPower), 12, PAL);
			level.m_6263_(null, cx, cy, cz, SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2F, 0.7F);
			level.m_6263_(null, cx, cy, cz, SoundEvents.f_144242_, SoundSource.PLAYERS, 1.4F, 0.5F);
			ModuloFxPacket.send(level, cx, cy, cz, PAL, 1.0F, 40f);
		// The extra effect lasts 100 ticks and applies only at player level 40 or higher.
		if (ModuloYujiSkillsUtil.playerLevel(caster) >= 40)
			victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 0, false, true));
	}

	private static LivingEntity resolveVictim(ServerLevel level, Entity caster) {
		try {
			String s = caster.getPersistentData().m_128461_(TAG_VICTIM);
				if (s == null || s.isEmpty()) return null;
				// UUID.fromString throws on a malformed string; the catch turns that into no
				// victim, which ends the carve without a launch.
				Entity e = level.m_8791_(UUID.fromString(s));
			return e instanceof LivingEntity le ? le : null;
		} catch (Exception e) {
			return null;
		}
	}

	// No target grabbed during the dash: a single slash in front of the caster.
	private static void whiff(ServerLevel level, LivingEntity caster) {
			double skillPower = SkillAnim.power(caster);
			net.minecraft.world.phys.Vec3 look = caster.m_20154_().m_82541_();
		double cx = caster.m_20185_() + look.f_82479_ * 2.5, cz = caster.m_20189_() + look.f_82481_ * 2.5;
			com.Lansano.jujutsu_origins.entity.SoulDismantleEntity.soulSlash(level, cx, caster.m_20186_() + 1.2, cz,
				caster.m_146908_(), (float) (4.0 * skillPower), 12, 200f, 0, 70f, PAL);
	}

	private static void finish(LivingEntity living) {
		// The flags are cleared before anything else, so a later failure cannot leave the skill
		// marked active.
		stop(living);
		living.m_21195_(MobEffects.f_19606_);
		try {
			DaburaAnimPacket.send(living, "soul_cleave_lunge", false);
			DaburaAnimPacket.send(living, "soul_cleave_carve", false);
		} catch (Exception ignored) {
		}
		com.Lansano.jujutsu_origins.utils.SkillAnim.stopAfterFinisher(living, 8);
			// The 200-tick cooldown is skipped for creative casters.
			if (!com.Lansano.jujutsu_origins.utils.SkillAnim.isCreative(living)) living.m_7292_(
				new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 200, 0, false, false));
	}

	/** Clears the skill flags, stops the animations and resets the skill state. */
	static void stop(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		entity.getPersistentData().m_128359_(TAG_VICTIM, "");
		entity.getPersistentData().m_128347_(TAG_GRABTICK, -1);
		try {
			DaburaAnimPacket.send(entity, "soul_cleave_lunge", false);
			DaburaAnimPacket.send(entity, "soul_cleave_carve", false);
		} catch (Exception ignored) {
		}
		com.Lansano.jujutsu_origins.utils.SkillAnim.resetSkillState(entity);
	}
}
