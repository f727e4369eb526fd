package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.handler.BlackFlashTracker;
import com.Lansano.jujutsu_origins.procedures.SukunaDismantleV2Procedure;
import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.GetLookEntityProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquesukunastartProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Turns Sukuna's technique start into the Dismantle V2 Storm when the slot is owned: picks a target,
 * charges the CE cost, and runs the Black Flash-empowered version or a quick storm.
 *
 * <p>All gating (slot owned / level / cooldown / target / CE) is enforced server-side here.
 */
@Mixin(value = TechniquesukunastartProcedure.class, remap = false)
public class SukunaDismantleV2Mixin {

	/**
	 * Checked and deducted only after a target is found, so a cast with no target costs no CE.
	 */
	private static final double COST = 60.0;
	private static final int COOLDOWN = 200; // 10s

	/**
	 * Once the slot check passes, every path cancels, so the base start procedure never runs for a
	 * Sukuna owning this slot.
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
	private static void jujutsuOrigins$dismantleV2(LevelAccessor world, double x, double y, double z, Entity entity,
			CallbackInfo ci) {
		if (entity == null || world.m_5776_())
			return; // server-side only
		if (!(world instanceof ServerLevel sl))
			return;
		if (!(entity instanceof LivingEntity living))
			return;

		if (!SukunaDismantleV2Util.isSukuna(entity))
			return;
		if (!SukunaDismantleV2Util.hasDismantleV2Slot(entity))
			return;

		// Already storming — swallow the re-fire so it never re-consumes CE or restarts the storm.
		if (SukunaDismantleV2Procedure.isActive(entity)) {
			ci.cancel();
			return;
		}

		// Level gate (creative passes).
		if (entity instanceof Player locked && !locked.m_7500_()
				&& !SukunaDismantleV2Util.meetsLevelRequirement(living)) {
			locked.m_5661_(Component.m_237115_("msg.jujutsu_origins.dismantle_v2_locked"), true);
			ci.cancel();
			return;
		}

		// Shared cooldown / burnout gate.
		if (entity instanceof Player cdPlayer && (cdPlayer.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())
				|| cdPlayer.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()))) {
			cdPlayer.m_5661_(Component.m_237115_("announce.cooltime"), true);
			ci.cancel();
			return;
		}

		// Lock-on foe: look raycast first, then the nearest valid foe in range.
		LivingEntity target = resolveTarget(sl, entity);
		if (target == null) {
			if (entity instanceof Player np)
				np.m_5661_(Component.m_237115_("msg.jujutsu_origins.dismantle_v2_no_target"), true);
			ci.cancel();
			return;
		}

		// CE gate then deduct.
		AttributeInstance ce = living.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
		double current = ce != null ? ce.m_22135_() : 0.0;
		if (current < COST) {
			if (entity instanceof Player cePlayer)
				cePlayer.m_5661_(Component.m_237115_("announce.ce"), true);
			ci.cancel();
			return;
		}
		if (ce != null)
			ce.m_22100_(current - COST);

		// A recent Black Flash empowers the cast; otherwise a quick storm fires and the player is told
		// a Black Flash is needed.
		boolean shift = entity.m_6047_();
		// The tracked Black Flash is consumed only on the empowered path; the quick storm leaves
		// it in place.
		boolean blackFlash = BlackFlashTracker.recentlyLanded(entity, BlackFlashTracker.BF_WINDOW_TICKS);
		if (blackFlash) {
			BlackFlashTracker.consume(entity);
			SukunaDismantleV2Procedure.start(sl, entity, target, shift);
		} else {
			SukunaDismantleV2Procedure.quickStorm(sl, entity, target);
			if (entity instanceof Player tip)
				tip.m_5661_(Component.m_237115_("msg.jujutsu_origins.dismantle_v2_need_bf"), true);
		}

		// Creative players get no cooldown, and non-players never get one here.
		if (entity instanceof Player cd && !cd.m_7500_())
			cd.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), COOLDOWN, 0));
		if (entity instanceof ServerPlayer sp)
			SukunaDismantleV2Util.grantDismantleV2Advancement(sp);
		ci.cancel();
	}

	/**
	 * Prefers the looked-at entity within 60 blocks; if that is invalid or the look procedure
	 * throws, falls back to the nearest valid foe.
	 */
	private static LivingEntity resolveTarget(ServerLevel level, Entity caster) {
		try {
			Entity look = GetLookEntityProcedure.execute(level, caster, caster, 60.0);
			if (validFoe(caster, look))
				return (LivingEntity) look;
		} catch (Exception ignored) {
		}
		LivingEntity best = null;
		// bestD is a squared distance: 400 is 20 squared, matching the 20-block box inflation, so
		// box corners farther than 20 blocks from the eye are excluded.
		double bestD = 400.0;
		Vec3 eye = caster.m_20182_().m_82520_(0, caster.m_20192_(), 0);
		for (LivingEntity e : level.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(20.0), en -> validFoe(caster, en))) {
			// Measured from the caster's eye to the target's mid-height.
			double d = eye.m_82557_(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0));
			if (d < bestD) {
				bestD = d;
				best = e;
			}
		}
		return best;
	}

	/**
	 * One failed check rejects the entity. The same test filters both the look target and the area
	 * scan, so both paths agree.
	 */
	private static boolean validFoe(Entity caster, Entity e) {
		if (!(e instanceof LivingEntity le) || e == caster || !le.m_6084_())
			return false;
		if (le.m_7307_(caster))
			return false;
		if (le instanceof Player lp && (lp.m_7500_() || lp.m_5833_()))
			return false;
		if (le.m_21023_(JujutsuKaisenModMobEffects.INFINITY.get()))
			return false;
		return true;
	}
}
