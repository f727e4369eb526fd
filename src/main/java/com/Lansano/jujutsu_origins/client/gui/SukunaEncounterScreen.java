/*
 * Builds a dialog screen that shows a title, an optional subtitle and quote, up to four choice
 * buttons and a "Step back" button. The layout method measures the header bands so the buttons sit
 * below them. Pressing a choice button routes its id through onChoice, which debounces the click,
 * plays a random voiceline, sends a SukunaChoiceMessage to the server and then calls m_7379_.
 * Rendering draws the header text, then the widgets, then a description box for the hovered
 * choice, which is matched back to its Choice by label. ThemedButton draws every button with the
 * dark red styling and a per-choice border colour.
 */
package com.Lansano.jujutsu_origins.client.gui;

import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SukunaChoiceMessage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Black/red themed encounter dialog.
 */
public class SukunaEncounterScreen extends Screen {
    /**
     * CHOICE and ACTION are the styles this screen uses. LABEL makes a ThemedButton draw plain
     * centred text and ignore clicks. TAB gets no special handling in ThemedButton, so it draws
     * and clicks like CHOICE.
     */
    public enum Style { ACTION, TAB, LABEL, CHOICE }

    /**
     * Never null, because the constructor substitutes the default name, and the same string is
     * passed to the superclass as the screen's Component.
     */
    private final String title;
    /**
     * An empty string means no subtitle band; both the layout and the render check isEmpty.
     */
    private final String subtitle;
    /**
     * Split on newlines. A single-line quote is drawn wrapped in double quotes, while lines of a
     * multi-line quote are drawn bare.
     */
    private final String quote;
    /**
     * A private copy of the caller's list, or an empty list when null, so later changes to the
     * caller's list don't reach the screen.
     */
    private final List<Choice> choices;
    /**
     * Time in milliseconds of the last accepted choice click; onChoice drops any click within 250
     * ms of it.
     */
    private long lastClick = 0L;

    /**
     * color is the ARGB border colour of the choice button; 0 selects the default red border.
     */
    public record Choice(String id, String label, int color) {}

    /**
     * Passes an empty subtitle and quote, so the header is only the title band.
     */
    public SukunaEncounterScreen(String title, List<Choice> choices) {
        this(title, "", "", choices);
    }

    public SukunaEncounterScreen(String title, String subtitle, String quote, List<Choice> choices) {
        super(Component.m_237113_(title == null ? "Ryomen Sukuna" : title));
        this.title = title == null ? "Ryomen Sukuna" : title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.quote = quote == null ? "" : quote;
        this.choices = choices == null ? new ArrayList<>() : new ArrayList<>(choices);
    }

    // Descriptions keyed by choice id; looked up by the hovered button's label.
    private static String getDesc(String id) {
        // Matching ignores case, several aliases share one text, and an unknown id gives an empty
        // string, which suppresses the hover box.
        if (id == null) return "";
        switch (id.toLowerCase()) {
            case "make_pact": case "pact": return "Get healed to full and return to the overworld. Sukuna controls your body for 1 minute later.";
            case "refuse": return "Fight Sukuna immediately. You will likely die.";
            case "give_full_control": case "full_control": case "wip_full": return "[WIP] Sukuna takes your body permanently. You cannot get it back.";
            case "challenge": return "Fight Sukuna as a boss.";
            case "teach": return "1% chance to learn his technique. 99% chance you are killed instantly.";
            case "walk_away": return "Stay in the domain forever. Talk to Sukuna again for more options.";
            case "stuck_heal": return "Get healed and return to the overworld. Sukuna controls you for 10 minutes.";
            case "stuck_kill": return "Sukuna kills you and you return to the overworld.";
            case "stuck_mock": return "Sukuna kills you repeatedly. You keep respawning in the domain.";
            default: return "";
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_169413_();
        int cx = this.f_96543_ / 2;
        int btnW = 380;
        int btnH = 28;
        int btnGap = 8;

        // Measure header height so we can lay out choices below it without overlap
        boolean hasSub = !subtitle.isEmpty();
        String[] quoteLines = quote.isEmpty() ? new String[0] : quote.split("\n");
        // Example: with a subtitle and a two-line quote, afterTitle = 28 + 18 + 14 + 24 = 84, so
        // buttons start at y 94, and each further button sits 36 px lower.
        int titleY = 28;
        int afterTitle = titleY + 18;          // title band
        if (hasSub) afterTitle += 14;          // subtitle band
        afterTitle += 12 * quoteLines.length;  // quote lines
        int choicesTopY = afterTitle + 10;

        // Choices beyond the fourth get no button, though the hover lookup in render still scans
        // the whole list.
        int max = Math.min(4, choices.size());
        for (int i = 0; i < max; i++) {
            Choice c = choices.get(i);
            int y = choicesTopY + i * (btnH + btnGap);
            // Copied into locals so the press lambda captures this choice's id.
            String id = c.id;
            String label = c.label;
            // The "> " prefix is how render recognises choice buttons and strips the text back to
            // the label.
            this.m_142416_(new ThemedButton(cx - btnW / 2, y, btnW, btnH,
                    Component.m_237113_("> " + label), b -> onChoice(id),
                    Style.CHOICE, c.color));
        }

        // Placed 10 px below where the next choice would start. With two choices and a title-only
        // header it lands at 56 + 2 * 36 + 10 = 138.
        int dismissY = choicesTopY + max * (btnH + btnGap) + 10;
        this.m_142416_(new ThemedButton(cx - 70, dismissY, 140, 20,
                Component.m_237113_("Step back"), b -> this.m_7379_(), Style.ACTION, 0xFFAAAAAA));
    }

    private void onChoice(String id) {
        // A second click within 250 ms of the last accepted one returns early, so a double click
        // can't send two messages.
        if (System.currentTimeMillis() - lastClick < 250) return;
        lastClick = System.currentTimeMillis();
        // Math.random() * 3 lies in 0 to just under 3, so variant is 1, 2 or 3, which selects the
        // short taunt, long taunt or dismantle sound.
        playVoiceline(1 + (int) (Math.random() * 3));
        // Any exception from sending is swallowed so the screen still goes on to call m_7379_.
        try {
            AddonNetworkHandler.CHANNEL.sendToServer(new SukunaChoiceMessage(id));
        } catch (Exception ignored) {
        }
        this.m_7379_();
    }

    private void playVoiceline(int variant) {
        try {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Without a local player there is no position to play at, so the sound is skipped.
            if (player == null) return;
            Level level = player.m_9236_();
            // abs and modulo 4 map any int into the 0 to 3 range of the cases; for example, 5
            // picks case 1.
            switch (Math.abs(variant) % 4) {
                case 0:
                    level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.SUKUNA_DIALOGUE_RYOMEN.get(),
                            SoundSource.HOSTILE, 1.0F, 1.0F, false);
                    break;
                case 1:
                    level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.SUKUNA_TAUNT_SHORT.get(),
                            SoundSource.HOSTILE, 1.0F, 1.0F, false);
                    break;
                case 2:
                    level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.SUKUNA_TAUNT_LONG.get(),
                            SoundSource.HOSTILE, 1.0F, 1.0F, false);
                    break;
                case 3:
                    level.m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            ModSounds.SUKUNA_DIALOGUE_DISMANTLE.get(),
                            SoundSource.HOSTILE, 1.0F, 0.9F, false);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float pt) {
        // Draws the backdrop from the overridden m_280273_ first, so all text and widgets sit on
        // top of it.
        m_280273_(g);
        int cx = this.f_96543_ / 2;

        // Title
        g.m_280168_().m_85836_();
        // The title is drawn at 1.5x, so x is divided by 1.5 to stay centred, and y 12 lands near
        // 18 on screen. The surrounding m_85836_ and m_85849_ calls keep the scale off the rest of
        // the frame.
        g.m_280168_().m_85841_(1.5f, 1.5f, 1.0f);
        g.m_280653_(this.f_96547_, Component.m_237113_(title), (int) (cx / 1.5f), 12, 0xFFCC0000);
        g.m_280168_().m_85849_();

        // Header text starts at y 38 and steps 12 for the subtitle and 10 per quote line. These
        // steps are smaller than the 14 and 12 the layout reserves, so the text stays above the
        // buttons.
        int y = 38;
        if (!subtitle.isEmpty()) {
            g.m_280653_(this.f_96547_, Component.m_237113_(subtitle).m_130938_(s -> s.m_178520_(0xFFAAAAAA)), cx, y, 0xFFAAAAAA);
            y += 12;
        }
        if (!quote.isEmpty()) {
            String[] qlines = quote.split("\n");
            for (String ql : qlines) {
                String line = qlines.length == 1 ? "\"" + ql + "\"" : ql;
                g.m_280653_(this.f_96547_, Component.m_237113_(line).m_130938_(s -> s.m_131155_(true).m_178520_(0xFFFF5555)), cx, y, 0xFFFF5555);
                y += 10;
            }
        }

        // Widgets are drawn after the header and before the hover box, so the box paints over any
        // button it overlaps.
        super.m_88315_(g, mx, my, pt);

        String hoverDesc = null;
        for (GuiEventListener w : this.m_6702_()) {
            // Only buttons whose text starts with ">" are choices, and substring(2) removes the ">
            // " prefix added in the layout.
            if (w instanceof ThemedButton b && b.m_198029_() && b.m_6035_().getString().startsWith(">")) {
                String label = b.m_6035_().getString().substring(2);
                // The lookup is by label, so choices sharing a label all show the first match's
                // description.
                for (Choice c : choices) {
                    if (c.label.equals(label)) { hoverDesc = getDesc(c.id); break; }
                }
                // A hovered choice with no description doesn't end the scan, so the loop keeps
                // checking other widgets.
                if (hoverDesc != null && !hoverDesc.isEmpty()) break;
            }
        }
        if (hoverDesc != null && !hoverDesc.isEmpty()) {
            // The box is up to 420 px wide, narrower on small screens, and sits 10 px above the
            // bottom. For example, a width of 300 gives boxW 280 starting at x 10.
            int boxW = Math.min(420, this.f_96543_ - 20);
            int boxX = cx - boxW / 2;
            int boxH = 34;
            int boxY = this.f_96544_ - boxH - 10;
            // A translucent black fill, then four 1 px red edges.
            g.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, 0xCC000000);
            g.m_280509_(boxX, boxY, boxX + boxW, boxY + 1, 0xFFAA0000);
            g.m_280509_(boxX, boxY + boxH - 1, boxX + boxW, boxY + boxH, 0xFFAA0000);
            g.m_280509_(boxX, boxY, boxX + 1, boxY + boxH, 0xFFAA0000);
            g.m_280509_(boxX + boxW - 1, boxY, boxX + boxW, boxY + boxH, 0xFFAA0000);
            // Text is split for the box width minus 12 px of padding. At most two lines are drawn,
            // 10 px apart, and any further lines are dropped.
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(hoverDesc), boxW - 12);
            int ty = boxY + 6;
            for (int i = 0; i < Math.min(2, lines.size()); i++) {
                g.m_280364_(this.f_96547_, lines.get(i), cx, ty + i * 10, 0xFFFFFF);
            }
        }
    }

    @Override
    public void m_280273_(GuiGraphics g) {
        // Covers the screen with a translucent dark fill, then draws a 2 px red frame inset 10 px,
        // with 6 px orange squares on its corners.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC1A001A);
        int margin = 10;
        g.m_280509_(margin, margin, this.f_96543_ - margin, margin + 2, 0xFFAA0000);
        g.m_280509_(margin, this.f_96544_ - margin - 2, this.f_96543_ - margin, this.f_96544_ - margin, 0xFFAA0000);
        g.m_280509_(margin, margin, margin + 2, this.f_96544_ - margin, 0xFFAA0000);
        g.m_280509_(this.f_96543_ - margin - 2, margin, this.f_96543_ - margin, this.f_96544_ - margin, 0xFFAA0000);
        int corner = 6;
        g.m_280509_(margin, margin, margin + corner, margin + corner, 0xFFFF4500);
        g.m_280509_(this.f_96543_ - margin - corner, margin, this.f_96543_ - margin, margin + corner, 0xFFFF4500);
        g.m_280509_(margin, this.f_96544_ - margin - corner, margin + corner, this.f_96544_ - margin, 0xFFFF4500);
        g.m_280509_(this.f_96543_ - margin - corner, this.f_96544_ - margin - corner, this.f_96543_ - margin, this.f_96544_ - margin, 0xFFFF4500);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public boolean m_6913_() { return true; }

    /**
     * Replaces the standard button look with a dark red panel and a 1 px coloured border. The
     * LABEL style draws only centred grey text and refuses clicks.
     */
    private static class ThemedButton extends Button {
        private final Style style;
        private final int color;
        public ThemedButton(int x, int y, int w, int h, Component msg, OnPress onPress, Style st, int color) {
            super(x, y, w, h, msg, onPress, f_252438_);
            this.style = st;
            this.color = color;
        }
        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            if (style == Style.LABEL) {
                g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 4, 0xFFAAAAAA);
                return;
            }
            boolean hovered = this.m_198029_();
            // The background brightens while hovered, and the text turns from light grey to white.
            int bg = hovered ? 0xCC550000 : 0xCC180000;
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
            // Border uses the choice's color, red when none is set
            int border;
            if (this.color == 0) {
                border = 0xFFFF0000;
            } else {
                border = this.color;
            }
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, border);
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, border);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, border);
            int textColor = hovered ? 0xFFFFFF : 0xFFCCCCCC;
            // Text is left-aligned 8 px in and vertically centred for an 8 px line; a height of 28
            // gives an offset of 10.
            g.m_280430_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + 8, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }
        @Override
        public boolean m_6375_(double mx, double my, int button) {
            // LABEL buttons report the click as unhandled, so no press action fires.
            if (style == Style.LABEL) return false;
            return super.m_6375_(mx, my, button);
        }
    }
}
