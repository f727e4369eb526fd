package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquesukunastartProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps standalone Sukuna's idle Domain Expansion channel: while the persistent NBT flag
 * {@code Domain_expansion_idle} is set and the current technique is Domain Expansion, the start
 * procedure is cancelled.
 */
@Mixin(value = TechniquesukunastartProcedure.class, remap = false)
public class SukunaDomainHoldMixin {

	/**
	 * Cancels only when every check passes; each early return lets the start procedure run
	 * normally.
	 */
	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
	private static void jujutsuOrigins$keepDomainChannel(LevelAccessor world, double x, double y, double z,
			Entity entity, CallbackInfo ci) {
		if (entity == null || world.m_5776_())
			return;
		try {
			if (!StandaloneSukunaUtil.isStandalone(entity))
				return;
			if (!entity.getPersistentData().m_128471_("Domain_expansion_idle"))
				return;
			// The cast sits inside the try, so a non-living entity ends in the catch and is not
			// cancelled.
			Optional<JujutsuKaisenModVariables.PlayerVariables> opt = ((LivingEntity) entity)
					.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
			if (opt.isEmpty() || opt.get().Technique_Name == null)
				return;
			// Only while the current technique is Domain Expansion.
			String domain;
			try {
				// Same translation key the Sukuna book shows as technique 3. Technique_Name must
				// hold that resolved text exactly for the hold to apply.
				domain = net.minecraft.network.chat.Component.m_237115_("translation.ct.11_number.4").getString();
			} catch (Exception e) {
				return;
			}
			if (!opt.get().Technique_Name.equals(domain))
				return;
			ci.cancel();
		} catch (Exception ignored) {
		}
	}
}
