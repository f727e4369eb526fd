/*
 * After ReturnMoreTechniquesProcedure.execute has produced its string, this replaces it with the
 * translated gui.jujutsu_origins.book.sukuna.more text. It does so only when character_name equals
 * StandaloneSukunaUtil.bookLabel(); every other name keeps the original result.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.procedures.ReturnMoreTechniquesProcedure;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ReturnMoreTechniquesProcedure.class, remap = false)
public class SukunaBookMoreMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$sukunaBookMore(String character_name, CallbackInfoReturnable<String> cir) {
        if (character_name == null) return;
        // Any exception here leaves the original return value in place.
        try {
            if (!StandaloneSukunaUtil.bookLabel().equals(character_name)) return;
            cir.setReturnValue(Component.m_237115_("gui.jujutsu_origins.book.sukuna.more").getString());
        } catch (Exception ignored) {}
    }
}
