/*
 * Builds a settings screen of toggle buttons and scale sliders bound to HUD config values, with
 * three action buttons along the bottom. Setup lays rows out from a running y, and each toggle
 * writes its flipped value and then re-runs setup, because a button's ENABLED/DISABLED label is
 * fixed when the button is built. Clicks change values in memory only; SPEC.save() writes them on
 * Save & Close, Reset Pos, the close override, Escape and the HUD editor key.
 */
package com.Lansano.jujutsu_origins.client.gui;

import com.Lansano.jujutsu_origins.client.KeyBindings;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.NotNull;

import static com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig.*;

public class JjkHudConfigScreen extends Screen {

    public JjkHudConfigScreen() {
        super(Component.m_237113_("Jujutsu Origins HUD Config"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int cx = f_96543_ / 2;
        // Rows start at 60 to clear the headings drawn at 12, 34 and 46; a lone toggle advances by
        // rowH, and a toggle-plus-slider group adds 6 more, so the rows fall at 60, 92/116,
        // 146/170 and so on.
        int y = 60;
        final int rowH = 24;

        // Each lambda flips its boolean and calls rebuild; without the rebuild the label would
        // keep showing the old state.
        addToggle(cx, y, "HUD Editor", ENABLE_HUD_EDIT.get(),
                b -> { ENABLE_HUD_EDIT.set(!ENABLE_HUD_EDIT.get()); rebuild(); });
        y += rowH + 8;

        addToggle(cx, y, "Main Status (CE / Technique)", SHOW_MAIN_STATUS.get(),
                b -> { SHOW_MAIN_STATUS.set(!SHOW_MAIN_STATUS.get()); rebuild(); });
        y += rowH;
        addScaleSlider(cx, y, "Main Status Scale", MAIN_STATUS_SCALE);
        y += rowH + 6;

        addToggle(cx, y, "Quest Overlay", SHOW_QUEST.get(),
                b -> { SHOW_QUEST.set(!SHOW_QUEST.get()); rebuild(); });
        y += rowH;
        addScaleSlider(cx, y, "Quest Scale", QUEST_SCALE);
        y += rowH + 6;

        addToggle(cx, y, "Six Eyes Overlay", SHOW_SIX_EYES.get(),
                b -> { SHOW_SIX_EYES.set(!SHOW_SIX_EYES.get()); rebuild(); });
        y += rowH;
        addScaleSlider(cx, y, "Six Eyes Scale", SIX_EYES_SCALE);
        y += rowH + 6;

        addToggle(cx, y, "Domain Cut-in", SHOW_DOMAIN_CUTIN.get(),
                b -> { SHOW_DOMAIN_CUTIN.set(!SHOW_DOMAIN_CUTIN.get()); rebuild(); });
        y += rowH;
        addScaleSlider(cx, y, "Cut-in Scale", DOMAIN_CUTIN_SCALE);
        y += rowH + 6;

        addToggle(cx, y, "Action-bar Announce", SHOW_ANNOUNCE.get(),
                b -> { SHOW_ANNOUNCE.set(!SHOW_ANNOUNCE.get()); rebuild(); });
        y += rowH;

        addToggle(cx, y, "RCT Output Bar", SHOW_RCT_OUTPUT.get(),
                b -> { SHOW_RCT_OUTPUT.set(!SHOW_RCT_OUTPUT.get()); rebuild(); });
        y += rowH;
        addScaleSlider(cx, y, "RCT Output Scale", RCT_OUT_SCALE);
        y += rowH + 12;

        // Buttons sit 50 px above f_96544_; the three 105-wide buttons start at cx-165, cx-52 and
        // cx+60, which leaves gaps of 8 and 7 px.
        int btnY = f_96544_ - 50;
        // Switches straight to the layout editor without saving here; that screen saves in its own
        // close method.
        addActionButton(cx - 165, btnY, 105, "Edit Layout", 0xFFB266FF, btn ->
                f_96541_.m_91152_(new JjkHudLayoutScreen()));
        addActionButton(cx - 52, btnY, 105, "Save & Close", 0xFF55FF55, btn -> {
            JujutsuOriginsHudConfig.SPEC.save();
            m_7379_();
        });
        addActionButton(cx + 60, btnY, 105, "Reset Pos", 0xFFFF5555, btn -> {
            // Reset position and scale configs
            MAIN_STATUS_X.set(0); MAIN_STATUS_Y.set(0); MAIN_STATUS_SCALE.set(1.0);
            QUEST_X.set(0); QUEST_Y.set(0); QUEST_SCALE.set(1.0);
            SIX_EYES_X.set(0); SIX_EYES_Y.set(0); SIX_EYES_SCALE.set(1.0);
            DOMAIN_CUTIN_X.set(0); DOMAIN_CUTIN_Y.set(0); DOMAIN_CUTIN_SCALE.set(1.0);
            RCT_OUT_X.set(0); RCT_OUT_Y.set(0); RCT_OUT_SCALE.set(1.0);
            // Saving before the rebuild persists the reset at once, and the rebuild recreates the
            // sliders from the reset entries.
            JujutsuOriginsHudConfig.SPEC.save();
            rebuild();
        });
    }

    /**
     * Runs the inherited call and then widget setup again, so every widget is rebuilt from current
     * config values.
     */
    private void rebuild() { m_169413_(); m_7856_(); }

    /**
     * Both the label text and the highlight flag come from the value read during setup; widgets
     * are 300 wide, starting 150 left of cx.
     */
    private void addToggle(int cx, int y, String label, boolean value, Button.OnPress press) {
        String status = value ? "ENABLED" : "DISABLED";
        m_142416_(new JjkHudWidgets.ThemedButton(cx - 150, y, 300, 20,
                Component.m_237113_(label + ": " + status), press, value));
    }

    private void addScaleSlider(int cx, int y, String label, ForgeConfigSpec.DoubleValue spec) {
        m_142416_(new JjkHudWidgets.ScaleSlider(cx - 150, y, 300, 20, label, spec));
    }

    private void addActionButton(int x, int y, int w, String text, int accent, Button.OnPress press) {
        m_142416_(new JjkHudWidgets.AccentButton(x, y, w, 20,
                Component.m_237113_(text), press, accent));
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        renderDarkBackground(graphics);

        // The title is drawn inside a pose scaled by 1.5, so its centre x is divided by 1.5 first:
        // with f_96543_ 480, 240/1.5 = 160, and the scale maps 160 back to 240. The pop restores
        // the pose for the smaller text below.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(1.5f, 1.5f, 1.0f);
        graphics.m_280653_(f_96547_, Component.m_237113_("Jujutsu Origins"),
                (int) ((f_96543_ / 2) / 1.5f), 12, 0xFFB266FF);
        graphics.m_280168_().m_85849_();

        graphics.m_280653_(f_96547_, Component.m_237113_("JJK v8.1 HUD Configuration"),
                f_96543_ / 2, 34, 0xFF888888);
        graphics.m_280653_(f_96547_,
                Component.m_237113_("Fine-tune positions with Edit Layout (drag boxes, scroll to scale)"),
                f_96543_ / 2, 46, 0xFF666666);

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    private void renderDarkBackground(GuiGraphics graphics) {
        // A translucent fill covers everything, then four 2 px bars form a frame inset b=10 from
        // each edge, and 6 px squares mark its corners.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xCC0A0A14);

        int b = 10;
        int border = 0xFF7B2FF7;
        int corner = 0xFFB266FF;
        graphics.m_280509_(b, b, f_96543_ - b, b + 2, border);
        graphics.m_280509_(b, f_96544_ - b - 2, f_96543_ - b, f_96544_ - b, border);
        graphics.m_280509_(b, b, b + 2, f_96544_ - b, border);
        graphics.m_280509_(f_96543_ - b - 2, b, f_96543_ - b, f_96544_ - b, border);

        int c = 6;
        graphics.m_280509_(b, b, b + c, b + c, corner);
        graphics.m_280509_(f_96543_ - b - c, b, f_96543_ - b, b + c, corner);
        graphics.m_280509_(b, f_96544_ - b - c, b + c, f_96544_ - b, corner);
        graphics.m_280509_(f_96543_ - b - c, f_96544_ - b - c, f_96543_ - b, f_96544_ - b, corner);
    }

    @Override public boolean m_7043_() { return false; }
    @Override public void m_7379_() { JujutsuOriginsHudConfig.SPEC.save(); super.m_7379_(); }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape saves and closes here and returns true, so the inherited handler never sees it.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            JujutsuOriginsHudConfig.SPEC.save();
            m_7379_();
            return true;
        }
        // The mapping can be null, so it is checked before its key code is compared; a match saves
        // and closes like Escape, and any other key goes to the inherited handler.
        if (KeyBindings.HUD_EDITOR_KEY != null && 
            keyCode == KeyBindings.HUD_EDITOR_KEY.getKey().m_84873_()) {
            JujutsuOriginsHudConfig.SPEC.save();
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
