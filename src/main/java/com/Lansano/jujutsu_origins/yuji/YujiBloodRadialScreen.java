/*
 * Draws a full-screen radial menu of the blood skills in YujiBloodRegistry: one node per entry,
 * evenly spaced on a ring around a centre disc that shows the cached eaten-womb count from
 * ClientYujiBloodState. Opening the screen asks the server for a fresh count. Each frame
 * recomputes the hovered node before drawing, so the highlight and hint text match the cursor. A
 * click on a node, or a key code from 49 to 53, goes through trySelect, which sends the chosen
 * skill id to the server only when the node is unlocked for the cached count and then runs
 * m_7379_. The m_7379_ override runs PlayerTecniquenameProcedure for the local player before
 * deferring to the superclass.
 */
package com.Lansano.jujutsu_origins.yuji;

import com.Lansano.jujutsu_origins.ClientYujiBloodState;
import com.Lansano.jujutsu_origins.client.KeyBindings;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.YujiBloodSelectMessage;
import com.Lansano.jujutsu_origins.network.YujiBloodStageRequestMessage;

import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import org.joml.Vector2d;

public class YujiBloodRadialScreen extends Screen {
    /**
     * Nodes are centred on the ring, so each node centre is RING_RADIUS from the screen centre; a
     * hovered node is drawn at NODE_HOVER_RADIUS instead of NODE_RADIUS.
     */
    private static final int RING_RADIUS = 100;
    private static final int NODE_RADIUS = 30;
    private static final int NODE_HOVER_RADIUS = 36;

    /**
     * Screen centre, set in m_7856_ to half of f_96543_ and f_96544_; every position helper
     * measures from it, so node positions depend on that call having run.
     */
    private int centerX;
    private int centerY;
    /**
     * Index into YujiBloodRegistry.SKILLS under the cursor, or -1 when there is none; rewritten at
     * the start of each m_88315_ call.
     */
    private int hovered = -1;

    private static final int BG_TOP = 0xFF1A0A0A;
    private static final int BG_BOTTOM = 0xFF230F0F;
    private static final int RING_COLOR = 0x80FF4444;
    private static final int TITLE_COLOR = 0xFFFFCCCC;
    private static final int SUB_COLOR = 0xFFDD8888;
    private static final int LOCKED_COLOR = 0xFF444444;

    public YujiBloodRadialScreen() {
        super(Component.m_237113_("Blood Manipulation"));
    }

    @Override
    protected void m_7856_() {
        centerX = this.f_96543_ / 2;
        centerY = this.f_96544_ / 2;
        // Request fresh eaten-count from server
        AddonNetworkHandler.CHANNEL.sendToServer(new YujiBloodStageRequestMessage());
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mx, int my, float partialTicks) {
        // Computed before any drawing, so the loop below sizes and labels the hovered node from
        // this frame's cursor position.
        hovered = computeHovered(mx, my);

        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, BG_TOP, BG_BOTTOM);
        int vignette = 0x66000000;
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, vignette, 0x00000000);
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x00000000, vignette);

        int count = YujiBloodRegistry.count();
        // Client-side cache; it holds whatever value was last stored there, which may predate the
        // server's answer to the request sent in m_7856_.
        int eaten = ClientYujiBloodState.eaten;

        drawRing(graphics);
        drawCenter(graphics, eaten);

        for (int i = 0; i < count; i++) {
            YujiBloodRegistry.SkillDef def = YujiBloodRegistry.SKILLS[i];
            Vector2d pos = nodePosition(i, count);
            int px = (int) pos.x; int py = (int) pos.y;
            // Locked nodes use LOCKED_COLOR and one fixed border whatever the hover state, while
            // unlocked nodes take def.color and a border that changes on hover.
            boolean unlocked = YujiBloodRegistry.isUnlocked(def, eaten);
            boolean hover = (i == hovered);

            int radius = hover ? NODE_HOVER_RADIUS : NODE_RADIUS;
            int fill = unlocked ? def.color : LOCKED_COLOR;
            drawFilledCircle(graphics, px, py, radius, fill, 0xFF000000);
            int border = unlocked ? (hover ? 0xFFFFFFFF : 0xFFFF8888) : 0xFF555555;
            drawCircleOutline(graphics, px, py, radius, border, 2);

            if (unlocked) {
                graphics.m_280137_(this.f_96547_, def.name, px, py - 12, 0xFFFFFF);
                graphics.m_280137_(this.f_96547_, hover ? ">" : "", px, py + 10, hover ? 0xFFDD55 : 0x888888);
                if (hover) {
                    graphics.m_280137_(this.f_96547_, "Technique key to fire", px, py + 24, 0xAAAAAA);
                }
            } else {
                graphics.m_280137_(this.f_96547_, def.name, px, py - 12, 0x777777);
                graphics.m_280137_(this.f_96547_, "Locked", px, py + 10, 0xFF5555);
                if (hover) {
                    // Shows the skill's threshold, so a locked Piercing Blood node reads "Eat 6
                    // wombs".
                    graphics.m_280137_(this.f_96547_, "Eat " + def.requiredEaten + " wombs",
                            px, py + 24, 0xAAAAAA);
                }
            }
        }

        // A zero or negative cached count unlocks nothing, since the smallest requiredEaten in the
        // registry is 1.
        if (eaten <= 0) {
            graphics.m_280137_(this.f_96547_, "Eat a Cursed Womb to unlock Blood Manipulation",
                    centerX, centerY + 58, 0xFF7777);
        }

        // Called after all menu drawing, so whatever the superclass draws comes after the menu.
        super.m_88315_(graphics, mx, my, partialTicks);
    }

    /**
     * Approximates the ring with 80 chords, each filled as a small rectangle between its
     * endpoints; the +1 on the far corner keeps a rectangle non-empty when its endpoints share a
     * row or column. It then adds a halo of nine one-pixel circles, from radius 92 to 108 in steps
     * of 2.
     */
    private void drawRing(GuiGraphics graphics) {
        int steps = 80;
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            double next = 2 * Math.PI * (i + 1) / steps;
            int x1 = centerX + (int) (Math.cos(angle) * RING_RADIUS);
            int y1 = centerY + (int) (Math.sin(angle) * RING_RADIUS);
            int x2 = centerX + (int) (Math.cos(next) * RING_RADIUS);
            int y2 = centerY + (int) (Math.sin(next) * RING_RADIUS);
            graphics.m_280509_(x1, y1, x2 + 1, y2 + 1, RING_COLOR);
        }
        for (int r = RING_RADIUS - 8; r <= RING_RADIUS + 8; r += 2) {
            // Alpha peaks at 0x30 on RING_RADIUS and falls off linearly with distance; at r = 94
            // it is 0x30 * (1 - 6/12) = 24.
            int alpha = (int) (0x30 * (1.0 - Math.abs(r - RING_RADIUS) / 12.0));
            int color = (alpha << 24) | 0x00FF4444;
            drawCircleOutline(graphics, centerX, centerY, r, color, 1);
        }
    }

    /**
     * The disc shows the cached count out of 9, the highest requiredEaten in YujiBloodRegistry.
     */
    private void drawCenter(GuiGraphics graphics, int eaten) {
        int cx = centerX, cy = centerY;
        drawFilledCircle(graphics, cx, cy, 40, 0xAA261313, 0xFF1A0A0A);
        drawCircleOutline(graphics, cx, cy, 40, SUB_COLOR, 2);
        graphics.m_280137_(this.f_96547_, "Blood", cx, cy - 8, TITLE_COLOR);
        graphics.m_280137_(this.f_96547_, eaten + "/9 wombs", cx, cy + 12, SUB_COLOR);
        graphics.m_280137_(this.f_96547_, "[close] to cancel", cx, cy + 32, 0x88CCCCCC);
    }

    /**
     * Fills a disc one horizontal row at a time, each row spanning sqrt(radius² - y²) either side
     * of cx. Each channel blends linearly from color on the middle row to edgeColor on the top and
     * bottom rows. For radius 30 and y = 18 the half-width is sqrt(900 - 324) = 24, so the row
     * runs from cx - 24 to cx + 25, the +1 extending it one column right. In drawCenter's call the
     * alpha byte goes from 0xAA at y = 0 to 0xFF at y = ±40, and is 212 at y = ±20.
     */
    private void drawFilledCircle(GuiGraphics g, int cx, int cy, int radius, int color, int edgeColor) {
        int r = (color >> 16) & 0xFF, gg = (color >> 8) & 0xFF, b = color & 0xFF, a = (color >> 24) & 0xFF;
        int er = (edgeColor >> 16) & 0xFF, eg = (edgeColor >> 8) & 0xFF, eb = edgeColor & 0xFF, ea = (edgeColor >> 24) & 0xFF;
        for (int y = -radius; y <= radius; y++) {
            int x1 = cx - (int) Math.sqrt(radius * radius - y * y);
            int x2 = cx + (int) Math.sqrt(radius * radius - y * y) + 1;
            float dist = Math.abs(y) / (float) radius;
            int ca = (int) (a + (ea - a) * dist), cr = (int) (r + (er - r) * dist),
                    cg = (int) (gg + (eg - gg) * dist), cb = (int) (b + (eb - b) * dist);
            int finalColor = (ca << 24) | (cr << 16) | (cg << 8) | cb;
            g.m_280509_(x1, cy + y, x2, cy + y + 1, finalColor);
        }
    }

    /**
     * Traces the circle as 32 chords and draws each chord as thickness parallel rectangles,
     * shifted by t times the sine and cosine of the chord's starting angle. For thickness 2, t
     * takes -1 and 0; for thickness 1, only 0.
     */
    private void drawCircleOutline(GuiGraphics g, int cx, int cy, int radius, int color, int thickness) {
        int steps = 32;
        for (int i = 0; i < steps; i++) {
            double angle = 2 * Math.PI * i / steps;
            double next = 2 * Math.PI * (i + 1) / steps;
            int x1 = cx + (int) (Math.cos(angle) * radius);
            int y1 = cy + (int) (Math.sin(angle) * radius);
            int x2 = cx + (int) (Math.cos(next) * radius);
            int y2 = cy + (int) (Math.sin(next) * radius);
            // one offset line per pixel of thickness, so odd thicknesses draw too
            for (int t = -thickness / 2; t < thickness - thickness / 2; t++) {
                int dx = (int) (t * Math.sin(angle)), dy = (int) (t * Math.cos(angle));
                g.m_280509_(x1 + dx, y1 + dy, x2 + dx + 1, y2 + dy + 1, color);
            }
        }
    }

    /**
     * Places index 0 at angle -π/2, i.e. at (centerX, centerY - 100), and advances 2π / count per
     * index, which is 72 degrees with five skills. Both drawing and hit testing call this, so they
     * agree on every node's position.
     */
    private Vector2d nodePosition(int index, int count) {
        double angle = -Math.PI / 2 + (Math.PI * 2.0 * index / count);
        return new Vector2d(centerX + Math.cos(angle) * RING_RADIUS, centerY + Math.sin(angle) * RING_RADIUS);
    }

    /**
     * Returns the nearest node whose centre lies strictly within NODE_RADIUS of the cursor, or -1
     * when no node does.
     */
    private int computeHovered(int mx, int my) {
        int count = YujiBloodRegistry.count();
        int best = -1; double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            Vector2d pos = nodePosition(i, count);
            double d = Math.hypot(mx - pos.x, my - pos.y);
            if (d < NODE_RADIUS && d < bestDist) { bestDist = d; best = i; }
        }
        return best;
    }

    /**
     * Ignores an index outside SKILLS and a node still locked for the cached count, so selecting
     * either does nothing. Otherwise it sends the skill's id rather than its index, then runs
     * m_7379_.
     */
    private void trySelect(int idx) {
        if (idx < 0 || idx >= YujiBloodRegistry.count()) return;
        YujiBloodRegistry.SkillDef def = YujiBloodRegistry.SKILLS[idx];
        if (!YujiBloodRegistry.isUnlocked(def, ClientYujiBloodState.eaten)) return;
        AddonNetworkHandler.CHANNEL.sendToServer(new YujiBloodSelectMessage(def.id));
        m_7379_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int sel = computeHovered((int) mx, (int) my);
        // A hit on any node, locked or not, is consumed here; only clicks away from every node
        // reach the superclass.
        if (sel >= 0) { trySelect(sel); return true; }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The menu key itself and key code 256 both run m_7379_ without selecting anything.
        if (keyCode == KeyBindings.YUJI_BLOOD_MENU_KEY.getKey().m_84873_() || keyCode == 256) {
            m_7379_(); return true;
        }
        // Key codes 49 to 53 map to indices 0 to 4, so 51 picks SKILLS[2]; a code whose index is
        // not below count() falls through to the superclass.
        if (keyCode >= 49 && keyCode <= 53) {
            int idx = keyCode - 49;
            if (idx < YujiBloodRegistry.count()) { trySelect(idx); return true; }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Any exception from the procedure is discarded so that super.m_7379_ still runs; with no
        // local player the procedure is skipped.
        try {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                PlayerTecniquenameProcedure.execute(player.m_9236_(), player);
            }
        } catch (Exception ignored) {}
        super.m_7379_();
    }
}
