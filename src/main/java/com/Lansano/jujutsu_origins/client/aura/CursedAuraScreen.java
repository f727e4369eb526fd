/*
 * Lets the player edit the aura colour, mode and intensity. The edits are held in the fields r, g,
 * b, mode and intensity, which the constructor seeds from the saved config. The preset swatches
 * and the three colour sliders both write r, g and b, and setColor also moves the sliders so they
 * match. On close, a settings object is built from these fields and saved to config, then
 * sendLocal re-reads that config and sends it, so the save must come first. Each render also draws
 * a pulsing preview of the colour beside the widgets.
 */
package com.Lansano.jujutsu_origins.client.aura;

import com.Lansano.jujutsu_origins.aura.CursedAuraSettings;
import com.Lansano.jujutsu_origins.config.CursedAuraConfig;

import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Picker for the aura colour, intensity and mode: a row of presets, three
 * sliders for one shared colour, an intensity slider and a mode toggle.
 *
 * The settings are saved to the local config and sent when the screen closes.
 */
public class CursedAuraScreen extends Screen {

    /**
     * These ten colours are laid out by the init loop in two rows of five.
     */
    private static final int[] PRESETS = {
        0x5B6CFF, 0x9B4DFF, 0xFF3B3B, 0xFF8A1F, 0xFFD93B,   // blue, purple, red, orange, gold
        0x3BFF8A, 0x2EE6FF, 0xFF4FD8, 0xF2F2F2, 0x8A0F2E,   // green, cyan, pink, white, crimson
    };

    private int r, g, b;
    private int mode;
    private float intensity;
    private Button modeButton;
    private ValueSlider rs, gs, bs, is;

    public CursedAuraScreen() {
        super(Component.m_237115_("gui.jujutsu_origins.cursed_aura.title"));
        // Only rgb, mode and intensity are kept from this read; its active flag is not used by the
        // screen.
        CursedAuraSettings s = CursedAuraConfig.read(false);
        // For example, 0x9B4DFF unpacks to r = 155, g = 77, b = 255.
        this.r = (s.rgb >> 16) & 0xFF;
        this.g = (s.rgb >> 8) & 0xFF;
        this.b = s.rgb & 0xFF;
        this.mode = s.mode;
        this.intensity = s.intensity;
    }

    @Override
    protected void m_7856_() {
        // The layout is anchored on the screen centre; the swatches start 90 px above the middle
        // and the title sits 112 px above it.
        int cx = this.f_96543_ / 2;
        int top = this.f_96544_ / 2 - 90;

        /* Presets */
        for (int i = 0; i < PRESETS.length; i++) {
            int rgb = PRESETS[i];
            // The column is i % 5 at 43 px spacing and the row is i / 5 at 24 px. Preset 7 lands
            // at column 2, row 1: x = cx - 105 + 86 = cx - 19, y = top + 24.
            int x = cx - 105 + (i % 5) * 43, y = top + (i / 5) * 24;
            // Each lambda captures its own rgb, so each swatch sets its own preset.
            this.m_142416_(new SwatchButton(x, y, 38, 20, rgb, () -> setColor(rgb)));
        }

        int sy = top + 56;
        // The sliders hold 0..1 and the callbacks scale back to 0..255 with rounding; for example,
        // 0.5 becomes Math.round(127.5) = 128.
        this.rs = this.m_142416_(new ValueSlider(cx - 100, sy, 200, 20, "R", r / 255.0, v -> r = (int) Math.round(v * 255)));
        this.gs = this.m_142416_(new ValueSlider(cx - 100, sy + 24, 200, 20, "G", g / 255.0, v -> g = (int) Math.round(v * 255)));
        this.bs = this.m_142416_(new ValueSlider(cx - 100, sy + 48, 200, 20, "B", b / 255.0, v -> b = (int) Math.round(v * 255)));
        // intensity runs from 0.3 to 2.0
        double span = 1.7f;
        this.is = this.m_142416_(new ValueSlider(cx - 100, sy + 78, 200, 20, Component.m_237115_("gui.jujutsu_origins.cursed_aura.intensity").getString(),
                (intensity - 0.3f) / span, v -> intensity = (float) (0.3f + v * span)) {
            @Override
            protected void m_5695_() {
                // This replaces the 0..255 label with a percentage: slider 0.41 gives 0.3 + 0.7 =
                // 1.0, shown as "100%".
                m_93666_(Component.m_237113_(label + ": " + Math.round((0.3f + f_93577_ * span) * 100) + "%"));
            }
        });

        this.modeButton = this.m_142416_(Button.m_253074_(modeLabel(), b -> {
            // Toggles between 1 and 0; any other stored mode becomes 1 on the first press.
            mode = (mode == 1) ? 0 : 1;
            // Here b is the lambda's Button parameter, which shadows the blue field, so this
            // relabels the pressed button.
            b.m_93666_(modeLabel());
        }).m_252987_(cx - 100, sy + 104, 200, 20).m_253136_());

        // Closes through m_7379_, which is where the settings are saved and sent.
        this.m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_())
                .m_252987_(cx - 100, sy + 132, 200, 20).m_253136_());
    }

    private Component modeLabel() {
        return Component.m_237115_(mode == 1
                ? "gui.jujutsu_origins.cursed_aura.mode_body"
                : "gui.jujutsu_origins.cursed_aura.mode_hands");
    }

    /**
     * setFromInt only sets the slider value and label and does not run onChange, so the fields are
     * set directly here first.
     */
    private void setColor(int rgb) {
        r = (rgb >> 16) & 0xFF;
        g = (rgb >> 8) & 0xFF;
        b = rgb & 0xFF;
        rs.setFromInt(r);
        gs.setFromInt(g);
        bs.setFromInt(b);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        gfx.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 112, 0xFFFFFF);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        /* Live preview swatch with a soft glow. */
        int rgb = (r << 16) | (g << 8) | b;
        // The preview is centred 112 px right of the middle and 20 px above it.
        int px = this.f_96543_ / 2 + 112, py = this.f_96544_ / 2 - 20;
        // Runs from 0 to 1 at half the layer's pulse rate (3 against 6).
        float pulse = 0.5f + 0.5f * (float) Math.sin(CursedAuraLayer.time() * 3.0f);
        for (int i = 6; i >= 1; i--) {
            // Rings are drawn from the outermost inward, each 3 px per step, and alpha grows
            // inward. At pulse 1, ring 6 gets 30 × 1/6 = 5 and ring 1 gets 30 × 6/6 = 30, so the
            // overlaps stack into a brighter centre.
            int a = (int) ((12f + 18f * pulse) * (7 - i) / 6f);
            gfx.m_280509_(px - 20 - i * 3, py - 20 - i * 3, px + 20 + i * 3, py + 20 + i * 3, (a << 24) | rgb);
        }
        // Forces alpha to 0xFF so the core is opaque.
        gfx.m_280509_(px - 20, py - 20, px + 20, py + 20, 0xFF000000 | rgb);
        // For example, 91, 108, 255 prints as "#5B6CFF".
        gfx.m_280137_(this.f_96547_, String.format("#%06X", rgb), px, py + 34, 0xFFFFFF);
    }

    @Override
    public void m_7379_() {
        // The active flag stored here is false; the live state is passed separately through
        // sendLocal below.
        CursedAuraSettings s = new CursedAuraSettings(
                (r << 16) | (g << 8) | b, mode, intensity, false);
        CursedAuraConfig.save(s);
        // Must run after save, because sendLocal re-reads the config. Passing isLocalActive keeps
        // the current state, so closing the screen does not toggle the aura.
        CursedAuraClientState.sendLocal(CursedAuraClientState.isLocalActive());
        super.m_7379_();
    }

    /** Does not pause the game. */
    @Override
    public boolean m_7043_() { return false; }

    /* ---------------- widgets ---------------- */

    /** Slider that shows its label and its value. */
    private static class ValueSlider extends AbstractSliderButton {
        protected final String label;
        private final DoubleConsumer onChange;

        ValueSlider(int x, int y, int w, int h, String label, double value, DoubleConsumer onChange) {
            super(x, y, w, h, Component.m_237119_(), value);
            this.label = label;
            this.onChange = onChange;
            // Called once so the label shows from creation.
            m_5695_();
        }

        /**
         * Takes a 0..255 value, e.g. 128 becomes 0.502, and refreshes the label without firing
         * onChange.
         */
        void setFromInt(int v) { f_93577_ = v / 255.0; m_5695_(); }

        @Override
        protected void m_5695_() {
            // Returns early while label is still null, leaving the message unchanged until the
            // constructor has assigned it.
            if (label == null) return;
            m_93666_(Component.m_237113_(label + ": " + (int) Math.round(f_93577_ * 255)));
        }

        @Override
        protected void m_5697_() { onChange.accept(f_93577_); }
    }

    /** A preset button that paints its own colour. */
    private static class SwatchButton extends Button {
        private final int rgb;

        SwatchButton(int x, int y, int w, int h, int rgb, Runnable onPress) {
            super(x, y, w, h, Component.m_237119_(), b -> onPress.run(), Button.f_252438_);
            this.rgb = rgb;
        }

        @Override
        public void m_87963_(GuiGraphics gfx, int mx, int my, float pt) {
            // The 1 px frame is a rectangle one pixel larger on each side, with the colour filled
            // over it; it turns white instead of grey when the check is true.
            int border = this.m_198029_() ? 0xFFFFFFFF : 0xFF555555;
            gfx.m_280509_(this.m_252754_() - 1, this.m_252907_() - 1,
                    this.m_252754_() + this.f_93618_ + 1, this.m_252907_() + this.f_93619_ + 1, border);
            gfx.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFF000000 | rgb);
        }
    }
}
