/*
 * Applies the Six Eyes entries of the HUD config to that overlay's eventHandler. With editing
 * enabled, SHOW_SIX_EYES off cancels the handler outright. A non-default offset or scale is
 * applied through JjkHudTransform before the handler draws and released after it returns.
 * jjo$pushed carries whether apply succeeded from the first hook to the second, because release
 * must only follow a completed apply.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.client.hud.JjkHudTransform;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.mcreator.jujutsukaisen.client.screens.SixeyeoverlayOverlay;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SixeyeoverlayOverlay.class, remap = false)
public class JjkSixEyeOverlayMixin {

    @Unique
    private static boolean jjo$pushed = false;

    @Inject(method = "eventHandler", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjo$applyHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        jjo$pushed = false;
        if (!JjkHudTransform.editEnabled()) return;

        if (!JujutsuOriginsHudConfig.SHOW_SIX_EYES.get()) {
            ci.cancel();
            return;
        }

        int ox = JujutsuOriginsHudConfig.SIX_EYES_X.get();
        int oy = JujutsuOriginsHudConfig.SIX_EYES_Y.get();
        double s = JujutsuOriginsHudConfig.SIX_EYES_SCALE.get();
        // For example, X 0, Y 0 and scale 1.0 return here, while any change such as a Y of -10 or
        // a scale of 0.8 goes on to apply.
        if (ox == 0 && oy == 0 && s == 1.0) return;

        try {
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            JjkHudTransform.apply(event.getGuiGraphics(), w, h, ox, oy, s);
            jjo$pushed = true;
        } catch (Exception ignored) {
        }
    }

    @Inject(method = "eventHandler", at = @At("RETURN"), remap = false)
    private static void jjo$releaseHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        if (!jjo$pushed) return;
        jjo$pushed = false;
        try {
            JjkHudTransform.release(event.getGuiGraphics());
        } catch (Exception ignored) {
        }
    }
}
