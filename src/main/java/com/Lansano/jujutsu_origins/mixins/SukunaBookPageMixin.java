/*
 * Fills blank pages of the character list. After ReturnCharacterNamesProcedure.execute returns, a
 * null or empty name for pages 18 to 22 is replaced with a label from StandaloneSukunaUtil or
 * CustomCharacterUtil. A non-empty original name always wins, so these labels appear only where
 * the original gives nothing. Any exception keeps the original value.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.ReturnCharacterNamesProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnCharacterNamesProcedure.class, remap = false)
public class SukunaBookPageMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$sukunaBookPage(double page, CallbackInfoReturnable<String> cir) {
        try {
            String current = cir.getReturnValue();
            if (current != null && !current.isEmpty()) return;
            // Because page is a double, each match allows a tolerance of 0.01. For example, 18.005
            // maps to the Sukuna label, while 18.5 matches nothing and the empty result stays.
            if (Math.abs(page - 18.0) < 0.01) cir.setReturnValue(StandaloneSukunaUtil.bookLabel());
            else if (Math.abs(page - 19.0) < 0.01) cir.setReturnValue(CustomCharacterUtil.kusakabeLabel());
            else if (Math.abs(page - 20.0) < 0.01) cir.setReturnValue(CustomCharacterUtil.uraumeLabel());
            else if (Math.abs(page - 21.0) < 0.01) cir.setReturnValue(CustomCharacterUtil.daburaLabel());
            else if (Math.abs(page - 22.0) < 0.01) cir.setReturnValue(CustomCharacterUtil.moduloYujiLabel());
        } catch (Exception ignored) {}
    }
}
