/*
 * Patches the book's technique lines at the end of the original procedure: when the character name
 * equals an added character's label, the result for that digit is overwritten with a fixed
 * technique name. Any other name or digit keeps the value the original returned.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.ReturnCharacterTechniquesProcedure;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnCharacterTechniquesProcedure.class, remap = false)
public class SukunaBookTechniquesMixin {

	/**
	 * TAIL plus cancellable lets setReturnValue override the result the original already computed;
	 * digit is a double matched within 0.01, so 2.0 picks technique 2 and 2.5 picks none.
	 */
	@Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
	private static void jujutsuOrigins$sukunaBookTechniques(double digit, String character_name,
			CallbackInfoReturnable<String> cir) {
		if (character_name == null)
			return;
		// If a label getter or lang lookup throws, the exception is swallowed and the original
		// result stands.
		try {
			// Labels are tested in order and the first match decides.
			if (CustomCharacterUtil.kusakabeLabel().equals(character_name)) {
				// Kusakabe's book lists techniques 1-3.
				if (Math.abs(digit - 1) < 0.01) {
					cir.setReturnValue("Simple Domain");
				} else if (Math.abs(digit - 2) < 0.01) {
					cir.setReturnValue("\u00A7e\u00A7lBatto Sword Drawing");
				} else if (Math.abs(digit - 3) < 0.01) {
					cir.setReturnValue("\u00A79\u00A7lEvening Moon Guard");
				}
			} else if (CustomCharacterUtil.uraumeLabel().equals(character_name)) {
				if (Math.abs(digit - 1) < 0.01) {
					cir.setReturnValue("\u00A7b\u00A7lIce Spear Volley");
				} else if (Math.abs(digit - 2) < 0.01) {
					cir.setReturnValue("\u00A7f\u00A7lFrost Calm");
				} else if (Math.abs(digit - 3) < 0.01) {
					cir.setReturnValue("\u00A73\u00A7lIcefall Crash");
				}
			} else if (CustomCharacterUtil.daburaLabel().equals(character_name)) {
				if (Math.abs(digit - 1) < 0.01) {
					cir.setReturnValue("\u00A7e\u00A7lPrism Volley");
				} else if (Math.abs(digit - 2) < 0.01) {
					cir.setReturnValue("\u00A74\u00A7lHikari");
				} else if (Math.abs(digit - 3) < 0.01) {
					cir.setReturnValue("\u00A76\u00A7lPrism Blades");
				}
			} else if (CustomCharacterUtil.moduloYujiLabel().equals(character_name)) {
				// Modulo Yuji's book shows the character's own kit.
				if (Math.abs(digit - 1) < 0.01) {
					cir.setReturnValue("\u00A7d\u00A7lSoul Dismantle");
				} else if (Math.abs(digit - 2) < 0.01) {
					cir.setReturnValue("\u00A75\u00A7lSoul Cleave");
				} else if (Math.abs(digit - 3) < 0.01) {
					// A second code mid-string restyles the text after the colon.
					cir.setReturnValue("\u00A7d\u00A7lSoul Shatter: \u00A7fCube Severance");
				} else if (Math.abs(digit - 4) < 0.01) {
					// Modulo Yuji and Sukuna list a fourth technique; Kusakabe, Uraume and Dabura
					// leave digit 4 to the original.
					cir.setReturnValue("\u00A7d\u00A7lDomain Expansion");
				}
			} else if (StandaloneSukunaUtil.bookLabel().equals(character_name)) {
				// Sukuna's book uses the built-in lang entries.
				if (Math.abs(digit - 1) < 0.01) {
					// Digits 1-4 read lang entries 2-5 of one key family, and getString turns each
					// into the plain String the procedure returns.
					cir.setReturnValue(Component.m_237115_("translation.ct.11_number.2").getString());
				} else if (Math.abs(digit - 2) < 0.01) {
					cir.setReturnValue(Component.m_237115_("translation.ct.11_number.3").getString());
				} else if (Math.abs(digit - 3) < 0.01) {
					cir.setReturnValue(Component.m_237115_("translation.ct.11_number.4").getString());
				} else if (Math.abs(digit - 4) < 0.01) {
					cir.setReturnValue(Component.m_237115_("translation.ct.11_number.5").getString());
				}
			}
		} catch (Exception ignored) {
		}
	}
}
