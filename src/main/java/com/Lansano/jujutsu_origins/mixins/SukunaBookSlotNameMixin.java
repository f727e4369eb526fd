/*
 * Replaces row names at the head of the character-list procedure: slots 18 through 22 return an
 * added character's label and cancel the original lookup, while other slots fall through to it.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.SlotNameCharacterListProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Character-list rows 18-22 name the added characters (Sukuna, Kusakabe, Uraume, Dabura, Modulo Yuji).
@Mixin(value = SlotNameCharacterListProcedure.class, remap = false)
public class SukunaBookSlotNameMixin {

	/**
	 * Set after the first intercepted row so the console note prints once.
	 */
	private static boolean logged = false;

	@Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
	private static void jujutsuOrigins$sukunaBookName(double slot, CallbackInfoReturnable<String> cir) {
		// A throwing label getter is swallowed before any value is set, so the original procedure
		// names the row.
		try {
			// Slot arrives as a double, so each row is matched within 0.01; 18.004 counts as row
			// 18, while 18.5 matches nothing.
			if (Math.abs(slot - 18) < 0.01) {
				cir.setReturnValue(StandaloneSukunaUtil.bookLabel());
			} else if (Math.abs(slot - 19) < 0.01) {
				cir.setReturnValue(CustomCharacterUtil.kusakabeLabel());
			} else if (Math.abs(slot - 20) < 0.01) {
				cir.setReturnValue(CustomCharacterUtil.uraumeLabel());
			} else if (Math.abs(slot - 21) < 0.01) {
				cir.setReturnValue(CustomCharacterUtil.daburaLabel());
			} else if (Math.abs(slot - 22) < 0.01) {
				cir.setReturnValue(CustomCharacterUtil.moduloYujiLabel());
			} else {
				return;
			}
			if (!logged) {
				logged = true;
				System.out.println("[Origins] Character list rows 18-20 = Sukuna / Kusakabe / Uraume");
			}
		} catch (Exception ignored) {
		}
	}
}
