/*
 * Hooks the main status overlay's renderGUI so the HUD config can hide, move or scale it. The HEAD
 * hook either cancels the call, leaves it untouched, or calls JjkHudTransform.apply and records
 * success in jjo$pushed. The RETURN hook reads that flag and calls release, so each apply that
 * completed gets exactly one release.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.client.hud.JjkHudTransform;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.mcreator.jujutsukaisen.procedures.OverLayFirstProcedure;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = OverLayFirstProcedure.class, remap = false)
public class JjkMainHudMixin {

    /**
     * Shared by the two hooks of one renderGUI call and true only once apply returns without
     * throwing. A call cancelled at HEAD never reaches the RETURN hook, so the flag must stay
     * false in that case.
     */
    @Unique
    private static boolean jjo$pushed = false;

    @Inject(method = "renderGUI", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjo$applyHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        jjo$pushed = false;
        if (!JjkHudTransform.editEnabled()) return;

        // Show flag — hides the main status HUD entirely
        if (!JujutsuOriginsHudConfig.SHOW_MAIN_STATUS.get()) {
            ci.cancel();
            return;
        }

        int ox = JujutsuOriginsHudConfig.MAIN_STATUS_X.get();
        int oy = JujutsuOriginsHudConfig.MAIN_STATUS_Y.get();
        double s = JujutsuOriginsHudConfig.MAIN_STATUS_SCALE.get();
        // With offset 0,0 and scale 1.0 no transform is applied, and since the flag is still false
        // the RETURN hook does nothing.
        if (ox == 0 && oy == 0 && s == 1.0) return;

        try {
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            JjkHudTransform.apply(event.getGuiGraphics(), w, h, ox, oy, s);
            jjo$pushed = true;
        } catch (Exception ignored) {
        }
    }

    @Inject(method = "renderGUI", at = @At("RETURN"), remap = false)
    private static void jjo$releaseHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        if (!jjo$pushed) return;
        jjo$pushed = false;
        try {
            JjkHudTransform.release(event.getGuiGraphics());
        } catch (Exception ignored) {
        }
    }
}
