/*
 * Hooks the tail of the character-select procedure: after the usual selection, picking the entry
 * named by the standalone Sukuna book label also runs the standalone Sukuna setup on that entity.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.StandaloneSukunaSetupProcedure;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.SelectCharactersProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Runs the standalone-Sukuna setup after a book selects the Sukuna entry.
@Mixin(value = SelectCharactersProcedure.class, remap = false)
public class SukunaBookSelectMixin {

	@Inject(method = "execute", at = @At("TAIL"), remap = false)
	private static void jujutsuOrigins$sukunaBookSelect(LevelAccessor world, Entity entity, String character_name,
			CallbackInfo ci) {
		// Null input cannot match the label, so setup is skipped.
		if (entity == null || character_name == null)
			return;
		try {
			if (!StandaloneSukunaUtil.bookLabel().equals(character_name))
				return;
		} catch (Exception e) {
			// If the label lookup throws, no setup runs and the original selection stands.
			return;
		}
		StandaloneSukunaSetupProcedure.execute(world, entity);
	}
}
