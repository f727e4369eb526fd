/*
 * Supplies technique names for custom characters in the select-book GUI when the technique
 * procedure returns null or an empty string. It runs at the end of that procedure and keeps any
 * non-empty result. Otherwise it identifies the character by comparing character_name with the
 * same labels the names mixin returns, then picks a technique name by slot number.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.ReturnCharacterTechniquesProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnCharacterTechniquesProcedure.class, remap = false)
public class CharacterSelectTechniquesMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$selectGuiTechs(double digit, String character_name,
                                                        CallbackInfoReturnable<String> cir) {
        try {
            String current = cir.getReturnValue();
            if (current != null && !current.isEmpty()) {
                return;
            }
            if (character_name == null) {
                return;
            }
            // The slot is truncated toward zero, so 2.9 selects case 2. A slot outside a
            // character's cases, such as 5 for the Sukuna label, yields null.
            int d = (int) digit;
            String tech = null;

            // Labels are compared with equals in this order; a name that matches none of them
            // leaves tech null.
            if (StandaloneSukunaUtil.bookLabel().equals(character_name)) {
                tech = switch (d) {
                    case 1 -> "Dismantle";
                    case 2 -> "Cleave";
                    case 3 -> "Dismantle V2";
                    case 4 -> "Shrine Beatdown";
                    default -> null;
                };
            } else if (CustomCharacterUtil.kusakabeLabel().equals(character_name)) {
                tech = switch (d) {
                    case 1 -> "Simple Domain";
                    case 2 -> "Batto Sword Drawing";
                    case 3 -> "Evening Moon Guard";
                    default -> null;
                };
            } else if (CustomCharacterUtil.uraumeLabel().equals(character_name)) {
                tech = switch (d) {
                    case 1 -> "Ice Spear Volley";
                    case 2 -> "Frost Calm";
                    case 3 -> "Icefall Crash";
                    case 4 -> "Glacial Meteor";
                    case 5 -> "Domain Expansion";
                    default -> null;
                };
            } else if (CustomCharacterUtil.daburaLabel().equals(character_name)) {
                tech = switch (d) {
                    case 1 -> "Light Beam Volley";
                    case 2 -> "Hikari";
                    case 3 -> "Hard Light";
                    case 4 -> "Lightspeed";
                    case 5 -> "Huge Beam";
                    case 6 -> "Cursed Technique Reversal (Darkness)";
                    case 7 -> "Domain Expansion";
                    default -> null;
                };
            } else if (CustomCharacterUtil.moduloYujiLabel().equals(character_name)) {
                tech = switch (d) {
                    case 1 -> "Soul Dismantle";
                    case 2 -> "Soul Cleave";
                    case 3 -> "Soul Shatter: Cube Severance";
                    default -> null;
                };
            }

            // Only a found name replaces the return value; otherwise the null or empty result
            // passes through unchanged.
            if (tech != null) {
                cir.setReturnValue(tech);
            }
        } catch (Exception ignored) {}
    }
}
