/*
 * Wraps HUD drawing in a transform that offsets and scales around the screen centre, and reads
 * whether HUD editing is enabled. Every apply call needs a matching release.
 */
package com.Lansano.jujutsu_origins.client.hud;

import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.minecraft.client.gui.GuiGraphics;

public final class JjkHudTransform {
    private JjkHudTransform() {
    }

    /**
     * Treats editing as enabled when reading the config value throws.
     */
    public static boolean editEnabled() {
        try {
            return JujutsuOriginsHudConfig.ENABLE_HUD_EDIT.get();
        } catch (Exception ignored) {
            return true;
        }
    }

    public static void apply(GuiGraphics gui, int screenW, int screenH, int offsetX, int offsetY, double scale) {
        float cx = screenW / 2.0F;
        float cy = screenH / 2.0F;
        gui.m_280168_().m_85836_();
        // Moves to the centre plus the offset, scales, then moves back. With scale 2 and no
        // offset, a point 10 px right of centre lands 20 px right.
        gui.m_280168_().m_252880_(cx + offsetX, cy + offsetY, 0.0F);
        gui.m_280168_().m_85841_((float) scale, (float) scale, 1.0F);
        gui.m_280168_().m_252880_(-cx, -cy, 0.0F);
    }

    public static void release(GuiGraphics gui) {
        gui.m_280168_().m_85849_();
    }
}
