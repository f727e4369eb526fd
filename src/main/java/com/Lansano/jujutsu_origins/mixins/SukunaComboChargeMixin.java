package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.SukunaShrineComboProcedure;
import com.Lansano.jujutsu_origins.utils.SukunaComboUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquesukunastartProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces Sukuna's Shrine start (technique 8) with the Shrine combo: checks cooldown, level and
 * 700 CE, starts {@link SukunaShrineComboProcedure}, and switches the technique number to 67.
 */
@Mixin(value = TechniquesukunastartProcedure.class, remap = false)
public class SukunaComboChargeMixin {

	/**
	 * Only cancels while technique 8 is current and the entity is Sukuna; every earlier return
	 * lets the base Shrine start run unchanged.
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
	private static void jujutsuOrigins$sukunaComboCharge(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		if (entity == null)
			return;
		if (world.m_5776_())
			return; // server-side only

		// Only act for Sukuna.
		if (!SukunaComboUtil.isSukuna(entity))
			return;

		if (!(entity instanceof LivingEntity living))
			return;
		// Without the player-variables capability there is no technique number to check, so the
		// call passes through.
		Optional<JujutsuKaisenModVariables.PlayerVariables> opt = living
				.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
		if (opt.isEmpty())
			return;
		JujutsuKaisenModVariables.PlayerVariables vars = opt.get();

		// Only intercept Shrine itself
		if (vars.Technique_Number != SukunaComboUtil.COMBO_SLOT)
			return;

		// Combo already active: block the recast briefly, otherwise clear the stuck state and cast fresh
		if (SukunaShrineComboProcedure.isActive(entity)) {
			// Ticks since the stored sukuna_combo_wall time; 200 ticks is 10 s at 20 ticks per
			// second. A missing key reads as 0, which gives a large age, so the stale path is
			// taken.
			long shrineAge = entity.m_9236_().m_46467_() - entity.getPersistentData().m_128454_("sukuna_combo_wall");
			if (shrineAge > 200L) {
				// Stuck active far past the barrage window — force-clean it and fall through to
				// cast fresh, so a stuck flag can never lock the technique.
				if (world instanceof ServerLevel sl) {
					// forceEnd needs a ServerLevel; otherwise only the active flag and mode are
					// reset here.
					SukunaShrineComboProcedure.forceEnd(sl, entity);
				} else {
					entity.getPersistentData().m_128379_("sukuna_combo_active", false);
					entity.getPersistentData().m_128405_("sukuna_combo_mode", 0);
				}
				net.minecraft.world.entity.ai.attributes.AttributeInstance attr = living.m_21051_(
						net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.TECHNIQUENUMBER
								.get());
				if (attr != null)
					try {
						// Resetting the technique number to 0 drops the combo id 67 left by the
						// earlier cast before casting fresh.
						attr.m_22100_(0);
					} catch (Exception ignored) {
					}
			} else {
				ci.cancel(); // brief guard
				return;
			}
		}

		// Cooldown / burnout gate
		if (living.m_21023_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME
				.get())
				|| living.m_21023_(net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT
						.get())) {
			if (entity instanceof Player cd)
				cd.m_5661_(net.minecraft.network.chat.Component.m_237115_("announce.cooltime"), true);
			ci.cancel();
			return;
		}

		// Level gate; creative passes.
		if (entity instanceof Player locked && !locked.m_7500_()
				&& !SukunaComboUtil.meetsLevelRequirement(living)) {
			locked.m_5661_(
					net.minecraft.network.chat.Component.m_237115_("msg.jujutsu_origins.sukuna_combo_locked"), true);
			ci.cancel();
			return;
		}

		// Consume the 700 CE cast cost.
		net.minecraft.world.entity.ai.attributes.AttributeInstance energy = living.m_21051_(
				net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.CURSEDENERGYVALUE
						.get());
		// A missing CE attribute counts as 0, so the cast is refused with the CE message.
		double currentCE = energy != null ? energy.m_22135_() : 0.0;
		if (currentCE < SukunaComboUtil.COMBO_COST) {
			if (entity instanceof Player cd)
				cd.m_5661_(net.minecraft.network.chat.Component.m_237115_("announce.ce"), true);
			ci.cancel();
			return;
		}
		// Example: 1000 CE leaves 300. Non-creative casters then get a 600-tick (30 s) cooldown.
		if (energy != null)
			energy.m_22100_(currentCE - SukunaComboUtil.COMBO_COST);
		// Creative: CE still charged above, no cooldown.
		if (!(entity instanceof Player cd) || !cd.m_7500_())
			living.m_7292_(new MobEffectInstance(
					net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), SukunaComboUtil.COMBO_COOLDOWN_TICKS, 0,
					false, false));

		SukunaShrineComboProcedure.execute(world, x, y, z, entity);
		// Switch the technique number to the combo's id (67).
		net.minecraft.world.entity.ai.attributes.AttributeInstance attr = living.m_21051_(
				net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes.TECHNIQUENUMBER
						.get());
		if (attr != null)
			attr.m_22100_(SukunaComboUtil.COMBO_ACTIVE_TN);
		vars.syncPlayerVariables(entity);
		if (entity instanceof net.minecraft.server.level.ServerPlayer sp)
			SukunaComboUtil.grantComboAdvancement(sp);
		// Cancelling skips the base Shrine start, so only the combo runs.
		ci.cancel();
	}
}
