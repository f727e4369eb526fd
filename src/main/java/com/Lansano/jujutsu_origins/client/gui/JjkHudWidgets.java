/*
 * Supplies the custom-drawn widgets for the HUD screens: two buttons that paint their own fill,
 * one-pixel border and centred text, and a slider that edits a Forge double config value in
 * hundredths from 0.10 to 5.00. Each of the three changes colours while m_198029_() is true. The
 * slider writes every change straight back to its spec and saves JujutsuOriginsHudConfig.SPEC, so
 * a screen using it needs no save step of its own.
 */
package com.Lansano.jujutsu_origins.client.gui;

import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.NotNull;

/**
 * Shared themed buttons and slider widgets for the HUD screens.
 */
public final class JjkHudWidgets {

    private JjkHudWidgets() {}

    public static class ThemedButton extends Button {
        /**
         * Set once at construction. True gives a green border and an inner stripe, false gives a
         * red border, so a screen must build a new button to show a changed state.
         */
        private final boolean on;
        public ThemedButton(int x, int y, int w, int h, Component msg, OnPress p, boolean on) {
            super(x, y, w, h, msg, p, f_252438_);
            this.on = on;
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            int bg = this.m_198029_() ? 0xAA2A0A2A : 0xAA0A0A14;
            // While m_198029_() is true the border is purple whatever on holds; otherwise on picks
            // green or red.
            int border = this.m_198029_() ? 0xFFB266FF : (on ? 0xFF55FF55 : 0xFFFF5555);
            // Background fill
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
            // Border
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, border);
            // The remaining three strips close the one-pixel frame: the bottom row at height minus
            // one, then the left and right columns. All are drawn after the background fill so
            // they stay visible over it.
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            // Inner glow line for "ON" state
            if (on) {
                // The stripe is 2 pixels wide and inset 2 pixels from the left, top and bottom,
                // e.g. x+2 to x+4 and y+2 to y+18 on a 20-high button.
                g.m_280509_(this.m_252754_() + 2, this.m_252907_() + 2,
                       this.m_252754_() + 4, this.m_252907_() + this.f_93619_ - 2, 0xFF00FF00);
            }
            // Text
            int textColor = this.m_198029_() ? 0xFFFFFF : 0xFFAAAAAA;
            // Text is centred on the middle x and moved down by (height - 8) / 2, which is 6 on a
            // 20-high button.
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }
    }

    /** Small accent button — translucent background, colored border. */
    public static class AccentButton extends Button {
        /**
         * Border colour used while m_198029_() is false; unlike ThemedButton there is no on/off
         * state and no inner stripe.
         */
        private final int accent;
        public AccentButton(int x, int y, int w, int h, Component msg, OnPress p, int accent) {
            super(x, y, w, h, msg, p, f_252438_);
            this.accent = accent;
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            int bg = this.m_198029_() ? 0xAA2A0A2A : 0xAA000000;
            int border = this.m_198029_() ? 0xFFB266FF : accent;
            // Same frame layout as ThemedButton: the full fill first, then four one-pixel border
            // strips drawn on top.
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, border);
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            int textColor = this.m_198029_() ? 0xFFFFFF : 0xFFAAAAAA;
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }
    }

    /** Diamond-handle slider with range 0.10–5.00 mapped to integer hundredths. */
    public static class ScaleSlider extends AbstractSliderButton {
        /**
         * The bounds are in hundredths so the slider works on whole numbers; the 0..1 position
         * maps linearly onto MIN..MAX.
         */
        private static final int MIN = 10;  // 0.10x
        private static final int MAX = 500; // 5.00x
        private final ForgeConfigSpec.DoubleValue spec;
        private final String label;

        public ScaleSlider(int x, int y, int w, int h, String label, ForgeConfigSpec.DoubleValue spec) {
            super(x, y, w, h, Component.m_237119_(), 0.0);
            this.label = label;
            this.spec = spec;
            // Converts the stored double to hundredths and then to a 0..1 position, e.g. 1.0
            // becomes 100 and (100 - 10) / 490 ≈ 0.184; a stored value outside 0.10..5.00 is held
            // to an end of the track by the 0.0 and 1.0 bounds.
            int current = (int) Math.round(spec.get() * 100);
            this.f_93577_ = Mth.m_14008_((current - MIN) / (double) (MAX - MIN), 0.0, 1.0);
            // Sets the text at once so the label shows the loaded value before any drag.
            this.m_5695_();
        }

        @Override protected void m_5695_() {
            // Shows the hundredths value with one decimal place, e.g. 100 gives "<label>: 1.0x".
            this.m_93666_(Component.m_237113_(String.format(label + ": %.1fx", getIntValue() / 100.0)));
        }

        @Override protected void m_5697_() {
            // Saves the whole config on every call, so each change is written out immediately.
            spec.set(getIntValue() / 100.0);
            JujutsuOriginsHudConfig.SPEC.save();
        }

        private int getIntValue() {
            // Reverses the constructor's mapping: position 0.184 gives round(10 + 0.184 * 490) =
            // 100. The MIN and MAX bounds hold the result in range at either end.
            return Mth.m_14045_((int) Math.round(MIN + f_93577_ * (MAX - MIN)), MIN, MAX);
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            // Track bar — 6px tall, centered vertically
            int trackX = this.m_252754_() + 2;
            // With a 20-high widget the track starts 7 pixels down, which leaves 7 pixels above
            // and 7 below the 6-pixel bar.
            int trackY = this.m_252907_() + (this.f_93619_ - 6) / 2;
            int trackW = this.f_93618_ - 4;
            int trackH = 6;

            g.m_280509_(trackX, trackY, trackX + trackW, trackY + trackH, 0xFF1A0A22);
            // These four strips frame the track one pixel outside it on every side.
            g.m_280509_(trackX - 1, trackY - 1, trackX + trackW + 1, trackY,          0xFFB266FF);
            g.m_280509_(trackX - 1, trackY + trackH, trackX + trackW + 1, trackY + trackH + 1, 0xFFB266FF);
            g.m_280509_(trackX - 1, trackY, trackX, trackY + trackH, 0xFFB266FF);
            g.m_280509_(trackX + trackW, trackY, trackX + trackW + 1, trackY + trackH, 0xFFB266FF);

            // Filled length from the left, e.g. 0.5 of a 146-wide track is 73. At position 0
            // nothing is drawn.
            int fill = (int) (f_93577_ * trackW);
            if (fill > 0) {
                g.m_280024_(trackX, trackY, trackX + fill, trackY + trackH, 0xFFB266FF, 0xFF552288);
            }

            // Thick diamond handle
            int hx = trackX + (int)(f_93577_ * (trackW - 4)) + 2;
            // The hx offset spans trackW - 4 and is shifted by 2, so the handle centre runs from
            // trackX + 2 at the left end to trackX + trackW - 2 at the right. hy is the widget's
            // vertical middle.
            int hy = this.m_252907_() + this.f_93619_ / 2;
            // Half-size of the handle: the glow square is 10 pixels across, and the body is 9
            // pixels at its widest row.
            int hs = 4;

            // Diamond glow
            g.m_280509_(hx - hs - 1, hy - hs - 1, hx + hs + 1, hy + hs + 1, 0x66B266FF);
            // Diamond body
            for (int dy = -hs; dy <= hs; dy++) {
                // Half-width drops by one for each row away from the centre, 4 at dy 0 and 0 at dy
                // ±4, so the rows stack into a diamond 9 rows tall.
                int halfW = hs - Math.abs(dy);
                if (halfW < 0) continue;
                g.m_280509_(hx - halfW, hy + dy, hx + halfW + 1, hy + dy + 1, 0xFFB266FF);
            }
            // Inner dot
            for (int dy = -(hs - 1); dy <= hs - 1; dy++) {
                // Same construction one size smaller, giving a 7-row white diamond inside the
                // purple one.
                int halfW = (hs - 1) - Math.abs(dy);
                if (halfW < 0) continue;
                g.m_280509_(hx - halfW, hy + dy, hx + halfW + 1, hy + dy + 1, 0xFFFFFFFF);
            }

            // Label
            g.m_280056_(Minecraft.m_91087_().f_91062_, this.m_6035_().getString(),
                    this.m_252754_() + this.f_93618_ + 6, this.m_252907_() + (this.f_93619_ - 8) / 2,
                    this.m_198029_() ? 0xFFFFFF : 0xFFB266FF, true);
        }
    }
}
