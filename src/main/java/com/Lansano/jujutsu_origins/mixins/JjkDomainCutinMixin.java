/*
 * Wraps the domain cut-in overlay's render with a config-driven offset and scale. The head
 * injection either hides the overlay, leaves it untouched, or pushes a transform. The return
 * injection releases that transform only when the head recorded a push.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.client.hud.JjkHudTransform;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.mcreator.jujutsukaisen.DomainCutinOverlay;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainCutinOverlay.class, remap = false)
public class JjkDomainCutinMixin {

    /**
     * Shared between the two injections within one render call. It is true only between a
     * successful apply and its matching release.
     */
    @Unique private static boolean jjo$pushed = false;

    @Inject(method = "onRenderGui", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjo$applyHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        // Cleared first so that a flag left over from an earlier frame can never trigger a release
        // without a push.
        jjo$pushed = false;
        if (!JjkHudTransform.editEnabled()) return;

        if (!JujutsuOriginsHudConfig.SHOW_DOMAIN_CUTIN.get()) {
            ci.cancel();
            return;
        }

        int ox = JujutsuOriginsHudConfig.DOMAIN_CUTIN_X.get();
        int oy = JujutsuOriginsHudConfig.DOMAIN_CUTIN_Y.get();
        double s = JujutsuOriginsHudConfig.DOMAIN_CUTIN_SCALE.get();
        // Zero offsets with a scale of 1.0 would change nothing, so no transform is pushed.
        if (ox == 0 && oy == 0 && s == 1.0) return;

        try {
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            JjkHudTransform.apply(event.getGuiGraphics(), w, h, ox, oy, s);
            jjo$pushed = true;
        } catch (Exception ignored) {
            jjo$pushed = false;
        }
    }

    @Inject(method = "onRenderGui", at = @At("RETURN"), remap = false)
    private static void jjo$releaseHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        if (jjo$pushed) {
            jjo$pushed = false;
            try {
                JjkHudTransform.release(event.getGuiGraphics());
            } catch (Exception ignored) {}
        }
    }
}
