/*
 * Lets the HUD config hide, move or scale the quest overlay by hooking its eventHandler at start
 * and at return. The start hook cancels the handler when SHOW_QUEST is off. It skips all work when
 * editing is disabled or the offsets and scale are at their defaults. Otherwise it applies the
 * transform using w and h from the event's window, and the return hook releases it only when
 * jjo$pushed shows that apply completed.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.client.hud.JjkHudTransform;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.mcreator.jujutsukaisen.client.screens.QuestoverlayOverlay;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuestoverlayOverlay.class, remap = false)
public class JjkQuestOverlayMixin {

    @Unique
    private static boolean jjo$pushed = false;

    @Inject(method = "eventHandler", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jjo$applyHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        jjo$pushed = false;
        if (!JjkHudTransform.editEnabled()) return;

        if (!JujutsuOriginsHudConfig.SHOW_QUEST.get()) {
            ci.cancel();
            return;
        }

        int ox = JujutsuOriginsHudConfig.QUEST_X.get();
        int oy = JujutsuOriginsHudConfig.QUEST_Y.get();
        double s = JujutsuOriginsHudConfig.QUEST_SCALE.get();
        if (ox == 0 && oy == 0 && s == 1.0) return;

        try {
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            JjkHudTransform.apply(event.getGuiGraphics(), w, h, ox, oy, s);
            // If apply throws, this line is never reached, so release is skipped for this call and
            // the exception is swallowed.
            jjo$pushed = true;
        } catch (Exception ignored) {
        }
    }

    @Inject(method = "eventHandler", at = @At("RETURN"), remap = false)
    private static void jjo$releaseHudEdit(RenderGuiEvent.Pre event, CallbackInfo ci) {
        if (!jjo$pushed) return;
        // Cleared before release, so a release that throws cannot leave the flag set for the next
        // frame.
        jjo$pushed = false;
        try {
            JjkHudTransform.release(event.getGuiGraphics());
        } catch (Exception ignored) {
        }
    }
}
