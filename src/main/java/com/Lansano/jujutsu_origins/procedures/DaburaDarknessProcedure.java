package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity;
import com.Lansano.jujutsu_origins.network.DaburaAnimPacket;
import com.Lansano.jujutsu_origins.utils.DaburaLightUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Darkness - Dabura charges a dark sigil at the palms, which turns into a preview orb late in the charge. On release a
 * Darkness ball is spawned at the locked target's body centre, or in front of the caster when nothing is locked; its
 * radius, hold time and damage scale with the charge power.
 */
public class DaburaDarknessProcedure {
	/**
	 * TAG_ACTIVE holds SKILL_ID (7.0), not 1. isActive tests for 7, while start refuses any
	 * non-zero value, whichever skill set it.
	 */
	private static final String TAG_ACTIVE = "dabura_darkness_active";
	private static final String TAG_TICK = "dabura_darkness_tick";
	private static final String TAG_SIGIL = "dabura_darkness_sigil";
	private static final String TAG_FIRED = "dabura_darkness_fired";
	private static final String TAG_END = "dabura_darkness_end";
	private static final String TAG_PREVIEW = "dabura_darkness_preview";
	private static final float PREVIEW_RADIUS = 1.1f; // small preview orb held at the palms
	private static final double SKILL_ID = 7.0;
	private static final double LOCK_RANGE = 36.0;
	private static final double LOCK_CONE_DEG = 24.0;
	private static final double FREE_CAST_RANGE = 9.0;
	private static final int WELL_GATHER_TICKS = 12;
	private static final int WELL_IMPLODE_TICKS = 8;

	// true while Dabura is charging or casting Darkness
	public static boolean isActive(Entity entity) {
		if (entity == null)
			return false;
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
	}

	/**
	 * Returns false without touching state if the caster is not a live LivingEntity or is already
	 * casting. TAG_PREVIEW is not reset here; stop clears it.
	 */
	public static boolean start(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_() || !(entity instanceof LivingEntity le) || !le.m_6084_())
			return false;
		if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
			return false;
		CompoundTag data = entity.getPersistentData();
		data.m_128347_(TAG_ACTIVE, SKILL_ID);
		data.m_128347_(TAG_TICK, 0);
		data.m_128347_(TAG_SIGIL, 0);
		data.m_128347_(TAG_FIRED, 0);
		data.m_128347_(TAG_END, 0);
		// begin the windup on press
		SkillAnim.beginWindup(le);
		if (le.m_9236_() instanceof ServerLevel sl) {
			DaburaAnimPacket.send(le, "dabura_darkness", true);
			Vec3 p = DaburaLightUtil.palms(le);
			DaburaLightUtil.play(sl, p.f_82479_, p.f_82480_, p.f_82481_, SoundEvents.f_11738_, 1.1f, 0.6f);
		}
		le.m_21011_(InteractionHand.MAIN_HAND, true);
		return true;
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
		// ---- CHARGE PHASE: a shrinking sigil at the palms below 62% charge, then the preview orb; release fires ----
		if (entity.getPersistentData().m_128459_("skill_phase") == 0) {
			Vec3 palms = DaburaLightUtil.palms(le);
			float prog = DaburaLightUtil.chargeProgress(le);
			if (prog < 0.62f) {
				int style = prog < 0.30f ? 0 : 3;
				// The radius stays 0.85 up to 30% charge, then shrinks linearly to 0.55 at 62%.
				// For example, prog 0.46 gives 0.85 - 0.30 * 0.5 = 0.70.
				float r = prog < 0.30f ? 0.85f : 0.85f - 0.30f * ((prog - 0.30f) / 0.32f);
				DaburaLightUtil.syncSigil(sl, le, TAG_SIGIL, palms, prog, style, r);
				discardPreview(le);
			} else {
				DaburaLightUtil.discardSigil(le, TAG_SIGIL);
				ensurePreview(sl, le, palms);
			}
			int heldTicks = (int) entity.getPersistentData().m_128459_("skill_windup");
			// Motes are emitted every third held tick. Spread is 0.8 at prog 0 and 0.428 at prog
			// 0.62.
			if (heldTicks % 3 == 0) // sparse dark motes while holding, fewer spread as the charge grows
				DaburaLightUtil.darkMotes(sl, palms.f_82479_, palms.f_82480_, palms.f_82481_, 2, 0.2 + 0.6 * (1.0 - prog));
			double wp = SkillAnim.windupTick(sl, le, false);
			SkillAnim.applySkillCamera(le);
			if (SkillAnim.consumeRelease(entity) || wp < 0) { // released (or the windup ended) -> fire
				SkillAnim.releaseToFire(entity);
				// TAG_TICK restarts at 0, so the fire phase counts its first tick as 1.
				entity.getPersistentData().m_128347_(TAG_TICK, 0);
			}
			return;
		}
		double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
		entity.getPersistentData().m_128347_(TAG_TICK, tick);
		SkillAnim.applySkillCamera(le);
		// ---- AMP + FIRE THE BALL (once) ----
		if (entity.getPersistentData().m_128459_(TAG_FIRED) != 1) {
			DaburaSkillsUtil.ampStrike(le, 25, 240);
			fire(sl, entity, le, SkillAnim.power(entity));
			entity.getPersistentData().m_128347_(TAG_FIRED, 1);
		}
		// ---- slow the caster's horizontal movement for the first ticks after release ----
		if (tick <= 8) {
			Vec3 v = le.m_20184_();
			le.m_20334_(v.f_82479_ * 0.3, v.f_82480_, v.f_82481_ * 0.3);
		}
		if (tick >= entity.getPersistentData().m_128459_(TAG_END))
			finish(sl, le);
	}

	// spawn the Darkness ball at the cast point, scaled by the charge power
	private static void fire(ServerLevel sl, Entity actor, LivingEntity le, double power) {
		Vec3 pos = DaburaLightUtil.palms(le); // caster-side origin for the sounds + motes
		Vec3 dest = castPoint(sl, le);
		// Power 1.0 gives size 5.0 and hold 36; power 1.5 gives size 7.0 and hold 48. Damage is
		// 0.18 of the base damage, times power.
		float size = 5.0f + (float) ((power - 1.0) * 4.0);
		int hold = 36 + (int) Math.round((power - 1.0) * 24.0);
		float damage = (float) (SkillAnim.baseDamageSnap(actor) * 0.18 * power);
		DaburaDarknessEntity.spawn(sl, le, dest, damage, size, hold, 0);
		// The end tick is 26 + hold, so power 1.0 ends the cast at tick 62.
		actor.getPersistentData().m_128347_(TAG_END, WELL_GATHER_TICKS + hold + WELL_IMPLODE_TICKS + 6.0); // cast length covers the ball's hold time
		DaburaLightUtil.play(sl, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11913_, 1.2f, 0.45f);
		DaburaLightUtil.play(sl, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11738_, 0.9f, 0.65f);
		DaburaLightUtil.play(sl, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_144245_, 0.5f, 0.7f);
		DaburaLightUtil.darkMotes(sl, pos.f_82479_, pos.f_82480_, pos.f_82481_, 10, 0.7);
		DaburaLightUtil.discardSigil(actor, TAG_SIGIL);
		discardPreview(actor);
		le.m_21011_(InteractionHand.MAIN_HAND, true);
		le.m_21011_(InteractionHand.OFF_HAND, true);
	}

	// keep a single preview orb at the palms while charging; spawned once, then repositioned every tick
	private static void ensurePreview(ServerLevel sl, LivingEntity le, Vec3 pos) {
		try {
			double id = le.getPersistentData().m_128459_(TAG_PREVIEW);
			// An id of 0 means no preview. If the stored id no longer resolves to a live Darkness
			// entity, a new preview is spawned and its id replaces the old one.
			Entity cur = id > 0 ? sl.m_6815_((int) id) : null;
			if (cur instanceof com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity pe && pe.m_6084_()) {
				pe.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
				return;
			}
			// zero-damage orb, flagged as a preview
			com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity e =
					com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity.spawn(sl, le, pos, 0f, PREVIEW_RADIUS, 9999, 1000);
			e.setPreview(true);
			le.getPersistentData().m_128347_(TAG_PREVIEW, e.m_19879_());
		} catch (Exception ignored) {
		}
	}

	private static void discardPreview(Entity owner) {
		try {
			if (owner == null)
				return;
			double id = owner.getPersistentData().m_128459_(TAG_PREVIEW);
			if (id > 0 && owner.m_9236_() instanceof ServerLevel sl) {
				Entity e = sl.m_6815_((int) id);
				if (e instanceof com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity pe)
					pe.m_146870_();
			}
			// The tag is cleared even when the entity could not be found, so a stale id is never
			// looked up again.
			owner.getPersistentData().m_128347_(TAG_PREVIEW, 0);
		} catch (Exception ignored) {
		}
	}

	// locked target -> its body centre; otherwise a point along the look ray, short of whatever the ray hits
	private static Vec3 castPoint(ServerLevel sl, LivingEntity le) {
		LivingEntity lock = DaburaLightUtil.lockTarget(sl, le, LOCK_RANGE, LOCK_CONE_DEG);
		if (lock != null)
			return lock.m_20182_().m_82520_(0, lock.m_20206_() * 0.55, 0); // hover at body centre
		Vec3 eye = le.m_146892_();
		Vec3 look = le.m_20154_().m_82541_();
		Vec3 at = DaburaLightUtil.beamEndpoint(le, eye, look, FREE_CAST_RANGE);
		// A hit at 9 blocks puts the ball at 7.5. A hit at 4 still puts it at 3.5, the minimum,
		// which lies past the hit point.
		double dist = Math.max(3.5, eye.m_82554_(at) - 1.5); // ~1.5 blocks shy of the hit point, at least 3.5 out
		return eye.m_82549_(look.m_82490_(dist));
	}

	// end of the cast: finisher settle, full reset, then the technique cooldown
	private static void finish(ServerLevel sl, LivingEntity le) {
		// The finisher settle is started before stop, which resets skill state and drops the
		// animation.
		SkillAnim.stopAfterFinisher(le, 10);
		stop(le);
		// cooldown unless in creative
		try {
			le.m_21195_(MobEffects.f_19597_);
			// 280-tick technique cooldown, skipped in creative.
			if (!SkillAnim.isCreative(le))
				le.m_7292_(new MobEffectInstance(
						JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 280, 0, false, false));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Also reached when the caster dies mid-cast, so the sigil, the preview orb and the animation
	 * are cleared on that path too.
	 */
	static void stop(Entity entity) {
		if (entity == null)
			return;
		entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		entity.getPersistentData().m_128347_(TAG_FIRED, 0);
		entity.getPersistentData().m_128347_(TAG_END, 0);
		discardPreview(entity); // the preview orb must never outlive the cast
		DaburaAnimPacket.send(entity, "dabura_darkness", false);
		SkillAnim.resetSkillState(entity);
		DaburaLightUtil.discardSigil(entity, TAG_SIGIL);
		SkillAnim.stopAnimation(entity); // drop any pinned pose after the cast
	}
}
