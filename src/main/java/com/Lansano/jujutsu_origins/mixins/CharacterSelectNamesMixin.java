/*
 * Supplies names for custom pages in the select-book GUI when the character-name procedure returns
 * null or an empty string. It runs at the end of that procedure, keeps any non-empty result, and
 * otherwise maps pages 18 to 22 onto labels from StandaloneSukunaUtil and CustomCharacterUtil.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.ReturnCharacterNamesProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Select-book GUI names for Origins custom pages.
 */
@Mixin(value = ReturnCharacterNamesProcedure.class, remap = false)
public class CharacterSelectNamesMixin {

    /**
     * This flag is static, so the console line below prints at most once per game run rather than
     * on every call.
     */
    private static boolean logged = false;

    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$selectGuiNames(double page,
                                                       CallbackInfoReturnable<String> cir) {
        // Any exception thrown by a label lookup is swallowed, which leaves the procedure's own
        // return value in place.
        try {
            String current = cir.getReturnValue();
            if (current != null && !current.isEmpty()) {
                return; // original procedure already set a name
            }

            // Because page is a double, each page is matched within 0.01 instead of with ==. For
            // example, 18.004 still counts as page 18, while 18.5 reaches the final else and
            // leaves the result untouched.
            if (Math.abs(page - 18.0) < 0.01) {
                cir.setReturnValue(StandaloneSukunaUtil.bookLabel());
            } else if (Math.abs(page - 19.0) < 0.01) {
                cir.setReturnValue(CustomCharacterUtil.kusakabeLabel());
            } else if (Math.abs(page - 20.0) < 0.01) {
                cir.setReturnValue(CustomCharacterUtil.uraumeLabel());
            } else if (Math.abs(page - 21.0) < 0.01) {
                cir.setReturnValue(CustomCharacterUtil.daburaLabel());
            } else if (Math.abs(page - 22.0) < 0.01) {
                cir.setReturnValue(CustomCharacterUtil.moduloYujiLabel());
            } else {
                return;
            }
            if (!logged) {
                logged = true;
                System.out.println(
                        "[Origins] Select GUI pages 18-21 = Sukuna / Kusakabe / Uraume / Dabura");
            }
        } catch (Exception ignored) {}
    }
}
