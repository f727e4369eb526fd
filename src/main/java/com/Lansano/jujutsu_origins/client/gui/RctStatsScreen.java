/*
 * Builds a scrollable stats panel that reads the client-side state in ClientRctState and the
 * formulas in RctOutputSystem, then lays out a status banner and sections on mastery, fuel, cursed
 * energy, heal rate, per-level numbers and rules. Each drawing helper takes the current y, draws
 * only when its block overlaps the clip band, and returns the y below itself, so the render method
 * threads one y value through every call in order. After the last block, the render pass records
 * the measured content and view heights. The wheel handler later reads those heights to clamp the
 * scroll offset.
 */
package com.Lansano.jujutsu_origins.client.gui;

import com.Lansano.jujutsu_origins.client.ClientRctState;
import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.NotNull;

public class RctStatsScreen extends Screen {
    /**
     * Pixels the content is shifted up. The two heights below are written only at the end of each
     * render pass and read by the wheel handler, so before the first render both are 0 and
     * scrolling stays pinned at 0.
     */
    private int scroll = 0;
    private int lastContentHeight = 0;
    private int lastViewHeight = 0;

    public RctStatsScreen() {
        super(Component.m_237113_("RCT Dossier"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The Close button width is a sixth of f_96543_, clamped to 90..140. For example, 480
        // gives 80, which becomes 90. The button is centred and sits 30 pixels above the bottom
        // edge.
        int bw = Math.min(140, Math.max(90, this.f_96543_ / 6));
        this.m_142416_(new JjkHudWidgets.AccentButton(this.f_96543_ / 2 - bw / 2, this.f_96544_ - 30, bw, 20, Component.m_237113_("Close"), b -> this.m_7379_(), -11141291));
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Clamp against the content size measured during the last render
        int max = Math.max(0, this.lastContentHeight - this.lastViewHeight);
        // Subtracting the wheel delta means a positive delta moves back toward the top. The cast
        // truncates, so delta 0.5 scrolls 6 pixels. With content 500 and view 300, the offset is
        // held within 0..200.
        this.scroll = Math.max(0, Math.min(max, this.scroll - (int)(delta * 12.0)));
        return true;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics g, int mx, int my, float partialTicks) {
        // The backdrop is drawn before everything else, so the panel and text paint over it.
        this.renderDarkBackground(g);
        // The panel is f_96543_ minus 36, clamped to 220..460 wide, and centred on cx.
        int panelW = Math.max(220, Math.min(460, this.f_96543_ - 36));
        int cx = this.f_96543_ / 2;
        int px = cx - panelW / 2;
        int panelTop = Math.max(34, this.f_96544_ / 18);
        int panelBottom = Math.min(this.f_96544_ - 40, this.f_96544_ - 18);
        // On short screens the normal margins leave too little room. For example, with f_96544_ =
        // 150 the panel would be 34..110, a height of 76, so it falls back to 26..114.
        if (panelBottom - panelTop < 120) {
            panelTop = 26;
            panelBottom = this.f_96544_ - 36;
        }
        int innerTop = panelTop + 10;
        int innerBottom = panelBottom - 10;
        int viewH = Math.max(40, innerBottom - innerTop);
        int lx = px + 14;
        int rx = px + panelW - 16;
        int titleY = Math.max(8, panelTop - 20);
        g.m_280653_(this.f_96547_, Component.m_237113_("\u00a7a\u00a7lREVERSE CURSED TECHNIQUE"), cx, titleY, 16777215);
        // The key-hint subtitle is drawn only when more than 14 pixels separate the title line
        // from the panel top.
        if (panelTop - titleY > 14) {
            g.m_280653_(this.f_96547_, Component.m_237113_("\u00a78hold \u00a77H \u00a78to heal \u00b7 \u00a77N \u00a78this dossier \u00b7 scroll for more"), cx, titleY + 11, -3355444);
        }
        g.m_280509_(px - 1, panelTop - 1, px + panelW + 1, panelBottom + 1, -16447732);
        g.m_280509_(px, panelTop, px + panelW, panelBottom, -586083550);
        g.m_280509_(px + 2, panelTop + 2, px + panelW - 2, panelTop + 4, 587202559);
        // The clip band reaches 8 pixels past the inner area. Blocks are skipped only when fully
        // outside it, and a partly overlapping block is drawn whole.
        int clipTop = innerTop - 8;
        int clipBottom = innerBottom + 8;
        // The level is clamped to 1..100 and the maximum is floored at 1, so the fraction below
        // can never divide by zero. Fuel counts as empty at 0.5 or less.
        int mlv = Math.max(1, Math.min(100, ClientRctState.mlv));
        float max = Math.max(1.0f, ClientRctState.max);
        float frac = Math.max(0.0f, Math.min(1.0f, ClientRctState.out / max));
        // Enabled requires the server state to have been seen, and active requires enabled. The
        // banner chain below therefore checks the waiting state first.
        boolean enabled = ClientRctState.seen && ClientRctState.enabled;
        boolean active = enabled && ClientRctState.active;
        boolean empty = ClientRctState.out <= 0.5f;
        // Layout begins at innerTop shifted up by the scroll offset, and every helper returns the
        // y for the next block.
        int y = innerTop - this.scroll;
        if (!ClientRctState.seen) {
            y = this.banner(g, lx, rx, y, clipTop, clipBottom, "\u00a77\u00a7lWAITING FOR SERVER\u2026", -12958890, -14538184);
        } else if (!enabled) {
            y = this.banner(g, lx, rx, y, clipTop, clipBottom, "\u00a7c\u00a7lSYSTEM OFF \u00a77(gamerule)", -10871266, -14020078);
        } else if (active) {
            y = this.banner(g, lx, rx, y, clipTop, clipBottom, "\u00a7a\u00a7lHEALING", -14788050, -15782120);
        } else if (empty) {
            y = this.banner(g, lx, rx, y, clipTop, clipBottom, "\u00a7c\u00a7lEMPTY \u00a77\u2014 land a Black Flash", -10871266, -14020078);
        } else {
            y = this.banner(g, lx, rx, y, clipTop, clipBottom, "\u00a77\u00a7lREADY", -12958890, -14538184);
        }
        y += 6;
        y = this.section(g, lx, y, clipTop, clipBottom, "MASTERY \u2014 HOW FAST YOU HEAL");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77rank", "\u00a7d\u00a7lLv " + mlv + (mlv >= 100 ? " \u00a76\u00a7lMAX" : ""));
        // The bar is full at level 100. Otherwise it shows stored XP against the XP needed for the
        // next level.
        y = this.bar(g, lx, rx, y, clipTop, clipBottom, ClientRctState.mlv >= 100 ? 1.0f : this.xpFrac(mlv), -5085441);
        y += 4;
        y = this.milestonePips(g, lx, rx, y, clipTop, clipBottom, mlv);
        if (mlv < 100) {
            double need = RctOutputSystem.xpForNext(mlv);
            y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a78progress", "\u00a77" + (int)ClientRctState.mxp + " / " + (int)need + " XP");
            // The next-unlock row previews the maximum fuel and regen that RctOutputSystem gives
            // at the next milestone level.
            int next = this.nextMilestone(mlv);
            if (next > mlv) {
                y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a78next unlock \u00a76Lv " + next, "\u00a77max " + (int)RctOutputSystem.maxForMastery(next) + "% \u00b7 " + RctStatsScreen.trim(RctOutputSystem.regenPerSecond(next)) + "%/s regen");
            }
        } else {
            y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a78mastery", "\u00a76complete \u2014 nothing left to earn");
        }
        y += 4;
        y = this.section(g, lx, y, clipTop, clipBottom, "OUTPUT \u2014 YOUR FUEL BAR");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77fuel", "\u00a7f\u00a7l" + Math.round(frac * 100.0f) + "% \u00a78of " + (int)max + "% max");
        y = this.bar(g, lx, rx, y, clipTop, clipBottom, frac, empty ? -43691 : -11665498);
        y += 4;
        y = this.hint(g, lx, rx, y, clipTop, clipBottom, "\u00a78Drains as you heal. Refills while off. \u00a76Black Flash \u00a77+25%.");
        y += 2;
        float ceMax = Math.max(1.0f, ClientRctState.ceMax);
        float ceFrac = Math.max(0.0f, Math.min(1.0f, ClientRctState.ce / ceMax));
        String ceText = "\u00a7b\u00a7l" + (int)ClientRctState.ce + " \u00a78/ " + (int)ceMax;
        // Below 50 CE the text is tagged EMPTY, and below 140 it is tagged LOW. For example, 120
        // CE shows LOW, while 140 or more shows no tag.
        ceText = ClientRctState.ce < 50.0f ? ceText + " \u00a7c\u00a7lEMPTY" : (ClientRctState.ce < 140.0f ? ceText + " \u00a7e\u00a7lLOW" : ceText);
        y = this.section(g, lx, y, clipTop, clipBottom, "CURSED ENERGY \u2014 WHY IT CUTS OUT");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77energy", ceText);
        y = this.bar(g, lx, rx, y, clipTop, clipBottom, ceFrac, -12604939);
        y += 4;
        y = this.hint(g, lx, rx, y, clipTop, clipBottom, "\u00a78RCT cuts below \u00a77~100 \u00a78CE and will not start under \u00a7750.");
        y += 2;
        float hps = Math.max(0.0f, ClientRctState.hps);
        y = this.section(g, lx, y, clipTop, clipBottom, "LIVE HEAL RATE");
        String hpsText = "\u00a7a\u00a7l" + String.format("%.1f", Float.valueOf(hps)) + " \u00a77HP/s" + (active ? " \u00a78(healing now)" : "");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77right now", hpsText);
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77lifetime healed", "\u00a7f" + (int)ClientRctState.lifetime + " HP");
        y += 2;
        y = this.section(g, lx, y, clipTop, clipBottom, "WHAT EACH NUMBER MEANS");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77heal speed", "\u00a7f\u00d7" + RctStatsScreen.trim(RctOutputSystem.levelFactor(mlv)) + " \u00a78(your rank's pace)");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77fuel per HP healed", "\u00a7f" + RctStatsScreen.trim(RctOutputSystem.drainPerHp(mlv)) + "% \u00a78(lower rank = thirstier)");
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77refill while off", "\u00a7f+" + RctStatsScreen.trim(RctOutputSystem.regenPerSecond(mlv)) + "% \u00a78per second");
        double refund = RctOutputSystem.ceRefundPerTick(mlv);
        // A non-positive refund shows the unlock note instead of an amount.
        y = this.row(g, lx, rx, y, clipTop, clipBottom, "\u00a77energy back while on", refund > 0.0 ? "\u00a7f-" + RctStatsScreen.trim(refund) + " CE \u00a78per tick" : "\u00a78unlocks at Lv 25+");
        y += 2;
        y = this.section(g, lx, y, clipTop, clipBottom, "RULES");
        y = this.hint(g, lx, rx, y, clipTop, clipBottom, "\u00a77Hold \u00a7aH \u00a77to heal. The fuller the bar, the faster it knits.");
        y = this.hint(g, lx, rx, y, clipTop, clipBottom, "\u00a77Healing \u00a7cdrinks \u00a77the bar. At \u00a7c0% \u00a77it cuts out by itself.");
        y = this.hint(g, lx, rx, y, clipTop, clipBottom, "\u00a77Bar refills while RCT is off. \u00a76Black Flash \u00a77refills \u00a76+25% \u00a77instantly.");
        y = this.hint(g, lx, rx, y, clipTop, clipBottom, "\u00a77Every HP healed trains mastery: bigger bar, faster knit, cheaper energy.");
        y += 6;
        // y began at innerTop minus scroll, so adding scroll back gives the full content height.
        // For example, with y ending at 420, innerTop 40 and scroll 60, the content height is 440.
        this.lastContentHeight = y - innerTop + this.scroll;
        this.lastViewHeight = viewH;
        int maxScroll = Math.max(0, this.lastContentHeight - this.lastViewHeight);
        // The offset is re-clamped here because the content can shrink between passes, for example
        // after a resize that un-splits rows. The wheel handler alone would leave a stale offset.
        this.scroll = Math.max(0, Math.min(maxScroll, this.scroll));
        if (maxScroll > 0) {
            int sbx = px + panelW - 6;
            int sby = innerTop;
            int sbh = viewH;
            g.m_280509_(sbx, sby, sbx + 3, sby + sbh, 1713054256);
            // The thumb length is proportional to view over content, with a minimum of 14. For
            // example, view 200 and content 500 give 80. Its position maps scroll 0..maxScroll
            // onto the free track, so scroll 150 of 300 puts it 60 pixels down.
            int thumbH = Math.max(14, (int)((double)sbh * (double)viewH / (double)Math.max(1, this.lastContentHeight)));
            int thumbY = sby + (int)((double)(sbh - thumbH) * (double)this.scroll / (double)Math.max(1, maxScroll));
            g.m_280509_(sbx, thumbY, sbx + 3, thumbY + thumbH, -5085441);
        }
        // The base call comes last, so anything it draws lands on top of the panel.
        super.m_88315_(g, mx, my, partialTicks);
    }

    /**
     * Returns a full bar when the requirement is zero, negative or Double.MAX_VALUE. Otherwise it
     * returns stored XP divided by the requirement, clamped to 0..1.
     */
    private float xpFrac(int mlv) {
        double need = RctOutputSystem.xpForNext(mlv);
        if (need <= 0.0 || need >= Double.MAX_VALUE) {
            return 1.0f;
        }
        return Math.max(0.0f, Math.min(1.0f, (float)(ClientRctState.mxp / need)));
    }

    /**
     * Returns the first entry in array order that is above mlv, or 100 when no entry is.
     */
    private int nextMilestone(int mlv) {
        for (int m : RctOutputSystem.MASTERY_MILESTONES) {
            if (m <= mlv) continue;
            return m;
        }
        return 100;
    }

    // True when the element overlaps the clipped scroll area at all
    private boolean visible(int y, int h, int clipTop, int clipBottom) {
        return y + h >= clipTop && y <= clipBottom;
    }

    /**
     * Draws a one-pixel edge box around a filled box, with the text centred between lx and rx. The
     * banner always advances 17 pixels, drawn or not.
     */
    private int banner(GuiGraphics g, int lx, int rx, int y, int clipTop, int clipBottom, String text, int edge, int fill) {
        int h = 17;
        if (this.visible(y, h, clipTop, clipBottom)) {
            g.m_280509_(lx - 5, y - 3, rx + 5, y + 13, edge);
            g.m_280509_(lx - 4, y - 2, rx + 4, y + 12, fill);
            g.m_280653_(this.f_96547_, Component.m_237113_(text), (lx + rx) / 2, y + 2, 16777215);
        }
        return y + h;
    }

    private int section(GuiGraphics g, int lx, int y, int clipTop, int clipBottom, String title) {
        // Titles are tested as 10 pixels tall but advance 12, which leaves a gap before the next
        // block.
        if (this.visible(y, 10, clipTop, clipBottom)) {
            g.m_280430_(this.f_96547_, Component.m_237113_("\u00a78\u00a7l" + title), lx, y, -4802874);
        }
        return y + 12;
    }

    private int milestonePips(GuiGraphics g, int lx, int rx, int y, int clipTop, int clipBottom, int mlv) {
        int[] ms = RctOutputSystem.MASTERY_MILESTONES;
        int n = ms.length;
        int h = 20;
        if (this.visible(y, h, clipTop, clipBottom)) {
            g.m_280430_(this.f_96547_, Component.m_237113_("\u00a78milestones"), lx, y, 16777215);
            int yDot = y + 2;
            // The first pip is indented by a quarter of the width, clamped to 58..78, to leave
            // room for the label. The pips are then spread evenly up to rx. For example, with lx
            // 100, rx 400 and five milestones, x0 is 175 and the third pip lands at 175 + 225*2/4
            // = 287. A single milestone sits at x0 because the divisor is floored at 1.
            int x0 = lx + Math.max(58, Math.min(78, (rx - lx) / 4));
            for (int i = 0; i < n; ++i) {
                String tag;
                int x = x0 + (rx - x0) * i / Math.max(1, n - 1);
                boolean hit = mlv >= ms[i];
                g.m_280509_(x - 2, yDot - 2, x + 3, yDot + 3, hit ? -5085441 : -14012611);
                g.m_280509_(x - 1, yDot - 1, x + 2, yDot + 2, hit ? -2051073 : -15460319);
                tag = String.valueOf(ms[i]);
                // Each level number is centred under its dot by subtracting half its measured
                // width.
                g.m_280430_(this.f_96547_, Component.m_237113_(hit ? "\u00a7d" + tag : "\u00a78" + tag), x - this.f_96547_.m_92895_(tag) / 2, yDot + 7, 16777215);
            }
        }
        return y + h;
    }

    private int hint(GuiGraphics g, int lx, int rx, int y, int clipTop, int clipBottom, String text) {
        // Wraps the text to the row width and draws it at 10 pixels per line, skipping the whole
        // block when it is off the band.
        List<String> lines = this.wrap(text, rx - lx);
        int h = lines.size() * 10;
        if (this.visible(y, h, clipTop, clipBottom)) {
            for (int i = 0; i < lines.size(); ++i) {
                g.m_280430_(this.f_96547_, Component.m_237113_(lines.get(i)), lx, y + i * 10, 16777215);
            }
        }
        return y + h;
    }

    private int row(GuiGraphics g, int lx, int rx, int y, int clipTop, int clipBottom, String left, String right) {
        int fullW = rx - lx;
        int rightW = this.f_96547_.m_92895_(right);
        // Splits when the two texts plus a 12-pixel gap exceed the width. For example, with width
        // 300, left 80 and right 230, the total is 322, so the right text moves to a second line
        // indented 10 pixels and the row takes 20 pixels instead of 11.
        boolean split = this.f_96547_.m_92895_(left) + rightW + 12 > fullW;
        if (split) {
            int h = 20;
            if (this.visible(y, h, clipTop, clipBottom)) {
                g.m_280430_(this.f_96547_, Component.m_237113_(left), lx, y, 16777215);
                g.m_280430_(this.f_96547_, Component.m_237113_(right), lx + 10, y + 10, 16777215);
            }
            return y + h;
        }
        if (this.visible(y, 10, clipTop, clipBottom)) {
            g.m_280430_(this.f_96547_, Component.m_237113_(left), lx, y, 16777215);
            g.m_280430_(this.f_96547_, Component.m_237113_(right), rx - rightW, y, 16777215);
        }
        return y + 11;
    }

    private int bar(GuiGraphics g, int lx, int rx, int y, int clipTop, int clipBottom, float frac, int color) {
        int h = 8;
        if (this.visible(y, h, clipTop, clipBottom)) {
            g.m_280509_(lx, y, rx, y + 5, -15460319);
            // The fill width is the clamped fraction of the track, rounded. Half of a 300-pixel
            // track fills 150 pixels. A zero width skips both the fill and the 2-pixel highlight
            // strip on top.
            int w = Math.round((rx - lx) * Math.max(0.0f, Math.min(1.0f, frac)));
            if (w > 0) {
                g.m_280509_(lx, y, lx + w, y + 5, color);
                g.m_280509_(lx, y, lx + w, y + 2, 1442840575);
            }
        }
        return y + h;
    }

    /**
     * Greedy wrap on single spaces. A word is moved to a new line only when the current line is
     * non-empty, so a word wider than maxWidth still gets a line of its own. Empty input yields
     * one blank line, so callers always reserve at least 10 pixels.
     */
    private List<String> wrap(String text, int maxWidth) {
        ArrayList<String> out = new ArrayList<String>();
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (this.f_96547_.m_92895_(candidate) > maxWidth && line.length() != 0) {
                out.add(line.toString());
                line.setLength(0);
                line.append(word);
                continue;
            }
            line.setLength(0);
            line.append(candidate);
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
        if (out.isEmpty()) {
            out.add("");
        }
        return out;
    }

    private static String trim(double v) {
        // Values within 0.001 of a whole number print without decimals. For example, 2.0004 prints
        // as 2, while 1.25 keeps two places.
        if (Math.abs(v - (double)Math.round(v)) < 0.001) {
            return String.valueOf(Math.round(v));
        }
        return String.format("%.2f", v);
    }

    private void renderDarkBackground(GuiGraphics g) {
        // Tints the whole screen, then draws a 2-pixel frame inset 10 pixels from each edge.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, -871757292);
        int b = 10;
        int border = -13997233;
        g.m_280509_(b, b, this.f_96543_ - b, b + 2, border);
        g.m_280509_(b, this.f_96544_ - b - 2, this.f_96543_ - b, this.f_96544_ - b, border);
        g.m_280509_(b, b, b + 2, this.f_96544_ - b, border);
        g.m_280509_(this.f_96543_ - b - 2, b, this.f_96543_ - b, this.f_96544_ - b, border);
    }

    public boolean m_7043_() {
        return false;
    }
}
