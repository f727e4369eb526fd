/*
 * Draws a ring of summon nodes around the screen centre and sends the player's pick to the server
 * as a SummonSelectMessage, by mouse or by number key. Setup stores the centre and asks the server
 * for summon state. Each frame recomputes the hovered node, then draws the background, the ring,
 * the centre text and the nodes, using SummonRegistry definitions and the ClientSummonState.active
 * flags. The hovered index and rabbitCount are shared between frames and input handlers, so
 * scrolling over index 5 sets the count sent with that summon. Any successful selection closes the
 * screen.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.ClientSummonState;
import com.Lansano.jujutsu_origins.SummonRegistry;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SummonSelectMessage;
import com.Lansano.jujutsu_origins.network.SummonStateRequestMessage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.joml.Vector2d;
import org.lwjgl.glfw.GLFW;

/**
 * Ten Shadows summon UI.
 *
 * <p>Features:
 * <ul>
 *   <li>Gradient background with a glow ring</li>
 *   <li>Node ring with hover highlight</li>
 *   <li>Glow ring around active summons</li>
 *   <li>Rabbit multiplier display when Rabbit is hovered</li>
 *   <li>Keyboard shortcuts (1-8)</li>
 * </ul>
 */
public class SummonRadialScreen extends Screen {

    /**
     * Distance in pixels from the centre to each node centre, and also the radius of the
     * decorative ring.
     */
    private static final int RING_RADIUS   = 100;
    /**
     * Drawn radius of an idle node and the hit radius used by computeHovered.
     */
    private static final int NODE_RADIUS   = 30;
    /**
     * Only the drawn size grows on hover; hit testing still uses NODE_RADIUS, so the outer 6-pixel
     * band of an enlarged node does not count as hovered.
     */
    private static final int NODE_HOVER_RADIUS = 36;

    private int centerX, centerY;
    /**
     * -1 means no node is under the cursor; it is refreshed at the start of every render call.
     */
    private int hovered = -1;
    /**
     * Starts at 1 for each new screen instance and is never allowed below 1 by the scroll handler.
     */
    private int rabbitCount = 1;

    private static final int BG_TOP     = 0xFF1A1A2E;
    private static final int BG_BOTTOM  = 0xFF0F0F1A;
    private static final int RING_COLOR = 0x80A855F7;
    private static final int TITLE_COLOR = 0xFFD7A8FF;
    private static final int SUB_COLOR  = 0xFF8B7BBF;

    private static final int ACTIVE_GLOW = 0xFF44FF88;

    public SummonRadialScreen() {
        super(Component.m_237113_("Ten Shadows Summons"));
    }

    @Override
    public void m_7856_() {
        // Node positions and hit testing both use these cached values, so they must be set before
        // the first render or click.
        centerX = this.f_96543_ / 2;
        centerY = this.f_96544_ / 2;
        // The flags in ClientSummonState.active may still be from before this request when the
        // first frames draw.
        AddonNetworkHandler.CHANNEL.sendToServer(new SummonStateRequestMessage());
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTicks) {
        // Cached so the scroll handler, which gets no hover result of its own, acts on the node
        // hovered in the last frame.
        hovered = computeHovered(mx, my);

        // ── Background gradient ──────────────────────────────────────────
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, BG_TOP, BG_BOTTOM);

        // ── Darkening toward the top and bottom edges ────────────────────
        int vignetteAlpha = (int) (255 * 0.4);
        // (int)(255 * 0.4) is 102, shifted into the alpha byte as 0x66; this pass darkens from the
        // top toward transparent at the bottom, and the next pass does the reverse.
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, vignetteAlpha << 24, 0);
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0, vignetteAlpha << 24);

        // ── Active summon count ──────────────────────────────────────────
        int summonCount = SummonRegistry.count();
        // Counted over every flag in the array, not just the first summonCount entries.
        int activeCount = 0;
        for (boolean a : ClientSummonState.active) {
            if (a) activeCount++;
        }

        // ── Draw outer ring glow ─────────────────────────────────────────
        drawRing(g);

        // ── Draw center title ────────────────────────────────────────────
        drawCenter(g, activeCount);

        // ── Draw summon nodes ────────────────────────────────────────────
        for (int i = 0; i < summonCount; i++) {
            SummonRegistry.SummonDef def = SummonRegistry.SUMMONS[i];
            Vector2d pos = nodePosition(i, summonCount);
            int cx = (int) pos.x;
            int cy = (int) pos.y;
            // The length check keeps a registry larger than the flag array from indexing past its
            // end; such nodes draw as inactive.
            boolean isActive = i < ClientSummonState.active.length && ClientSummonState.active[i];
            boolean isHovered = (i == hovered);

            // Node background
            int radius = isHovered ? NODE_HOVER_RADIUS : NODE_RADIUS;
            drawFilledCircle(g, cx, cy, radius, def.color, 0xFF000000);

            // Node border
            int borderColor = isActive ? ACTIVE_GLOW : (isHovered ? 0xFFFFFFFF : 0xAAFFFFFF);
            drawCircleOutline(g, cx, cy, radius, borderColor, 2);

            // Glow ring for active summons
            if (isActive) {
                drawCircleOutline(g, cx, cy, radius + 4, 0x30FF44FF, 4);
            }

            // Name
            g.m_280137_(this.f_96547_, def.name, cx, cy - 12, 0xFFFFFF);

            // Status text
            String status = isActive ? "ACTIVE" : (isHovered ? ">" : "");
            g.m_280137_(this.f_96547_, status, cx, cy + 10,
                    isActive ? 0x55FF77 : (isHovered ? 0xFFDD55 : 0x888888));

            // Cost label on hover
            if (isHovered) {
                // The cast truncates toward zero, so a cost of 12.7 shows as 12.
                int shownCost = (int) def.cost;
                String costStr = "CE: " + shownCost;
                // The suffix appears only with two or more active summons, matching the multiplier
                // used below.
                if (activeCount > 1) costStr += " x" + activeCount + " active";
                g.m_280137_(this.f_96547_, costStr, cx, cy + 24, 0xAAAAAA);

                // Rabbit multiplier info
                if (def.id == 5 && !isActive) {
                    // Math.max keeps the multiplier at least 1 when nothing is active; for example
                    // cost 10, no active summons and 3 rabbits gives 10 * 1 * 3 = 30.
                    int total = shownCost * Math.max(1, activeCount) * rabbitCount;
                    g.m_280137_(this.f_96547_,
                            "Rabbits: " + rabbitCount + " [Scroll]",
                            cx, cy + 36, 0xCCCC44);
                    g.m_280137_(this.f_96547_,
                            "Total: " + total + " CE", cx, cy + 48, 0xFFDD88);
                }
            }
        }

        // The base screen draws after everything above, so anything it renders sits on top of the
        // menu.
        super.m_88315_(g, mx, my, partialTicks);
    }

    // ── Drawing helpers ───────────────────────────────────────────────────────

    private void drawRing(GuiGraphics g) {
        int segments = 80;
        for (int i = 0; i < segments; i++) {
            // 80 short segments approximate the circle; each is filled as the box between its
            // endpoints, widened by one pixel so it is never empty.
            double a1 = Math.PI * 2.0 * i / segments;
            double a2 = Math.PI * 2.0 * (i + 1) / segments;
            int x1 = centerX + (int)(Math.cos(a1) * RING_RADIUS);
            int y1 = centerY + (int)(Math.sin(a1) * RING_RADIUS);
            int x2 = centerX + (int)(Math.cos(a2) * RING_RADIUS);
            int y2 = centerY + (int)(Math.sin(a2) * RING_RADIUS);
            g.m_280509_(x1, y1, x2 + 1, y2 + 1, RING_COLOR);
        }
        // Subtle glow around the ring
        for (int r = RING_RADIUS - 8; r <= RING_RADIUS + 8; r += 2) {
            // Nine outlines from radius 92 to 108 fade with distance from the ring: distance 0
            // gives alpha 0x30 (48) and distance 8 gives 48 * (1 - 8/12), truncated to 16.
            int a = (int)(0x30 * (1.0 - Math.abs(r - RING_RADIUS) / 12.0));
            drawCircleOutline(g, centerX, centerY, r, (a << 24) | 0xA855F7, 1);
        }
    }

    private void drawCenter(GuiGraphics g, int activeCount) {
        int cx = centerX;
        int cy = centerY;

        // Center decorative circle
        drawFilledCircle(g, cx, cy, 40, 0xAA000000, BG_TOP);
        drawCircleOutline(g, cx, cy, 40, 0xFFA855F7, 2);

        // Text
        g.m_280137_(this.f_96547_, "Ten Shadows", cx, cy - 8, TITLE_COLOR);
        g.m_280137_(this.f_96547_, activeCount + " active", cx, cy + 12, SUB_COLOR);

        // Keyboard hints
        g.m_280137_(this.f_96547_, "[R] close", cx, cy + 32, 0x886688AA);
    }

    private void drawFilledCircle(GuiGraphics g, int cx, int cy, int radius, int centerColor, int edgeColor) {
        int cR = (centerColor >> 16) & 0xFF, cG = (centerColor >> 8) & 0xFF, cB = centerColor & 0xFF, cA = (centerColor >> 24) & 0xFF;
        int eR = (edgeColor >> 16) & 0xFF, eG = (edgeColor >> 8) & 0xFF, eB = edgeColor & 0xFF, eA = (edgeColor >> 24) & 0xFF;

        for (int dy = -radius; dy <= radius; dy++) {
            // Scanline fill: each row spans the chord width at height dy, which shrinks to a
            // single pixel at the top and bottom rows.
            int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            int left = cx - halfWidth;
            int right = cx + halfWidth + 1;
            // Linear gradient by row: center row → edge rows
            float t = (float) Math.abs(dy) / radius;
            int a = (int)(cA + (eA - cA) * t);
            int r = (int)(cR + (eR - cR) * t);
            int grn = (int)(cG + (eG - cG) * t);
            int b = (int)(cB + (eB - cB) * t);
            int color = (a << 24) | (r << 16) | (grn << 8) | b;
            g.m_280509_(left, cy + dy, right, cy + dy + 1, color);
        }
    }

    private void drawCircleOutline(GuiGraphics g, int cx, int cy, int radius, int color, int thickness) {
        // Uses 32 segments whatever the radius, so large circles look more faceted than small
        // ones.
        int steps = 32;
        for (int i = 0; i < steps; i++) {
            double a1 = Math.PI * 2 * i / steps;
            double a2 = Math.PI * 2 * (i + 1) / steps;
            int x1 = cx + (int)(Math.cos(a1) * radius);
            int y1 = cy + (int)(Math.sin(a1) * radius);
            int x2 = cx + (int)(Math.cos(a2) * radius);
            int y2 = cy + (int)(Math.sin(a2) * radius);
            // Offsets run from -thickness/2 up to, but not including, thickness - thickness/2, so
            // thickness 1 draws offset 0, thickness 2 draws offsets -1 and 0, and thickness 4 draws -2 to 1.
            for (int t = -thickness / 2; t < thickness - thickness / 2; t++) {
                int dx = (int)(t * Math.sin(a1));
                int dy = (int)(t * Math.cos(a1));
                g.m_280509_(x1 + dx, y1 + dy, x2 + dx + 1, y2 + dy + 1, color);
            }
        }
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    private Vector2d nodePosition(int index, int count) {
        // Starts at -PI/2 so index 0 sits directly above the centre; with 8 nodes, index 2 lands
        // at angle 0, directly right, and since screen y grows downward the order runs clockwise.
        double angle = -Math.PI / 2 + (Math.PI * 2 * index / count);
        return new Vector2d(
                centerX + Math.cos(angle) * RING_RADIUS,
                centerY + Math.sin(angle) * RING_RADIUS
        );
    }

    private int computeHovered(int mx, int my) {
        int summonCount = SummonRegistry.count();
        int best = -1;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < summonCount; i++) {
            Vector2d pos = nodePosition(i, summonCount);
            double dist = Math.hypot(mx - pos.x, my - pos.y);
            // Keeps the nearest node inside the hit radius; the strict comparison means an exact
            // tie keeps the lower index, and an empty registry returns -1.
            if (dist < NODE_RADIUS && dist < bestDist) {
                bestDist = dist;
                best = i;
            }
        }
        return best;
    }

    // ── Input ────────────────────────────────────────────────────────────────

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Rabbit multiplier via scroll
        if (hovered == 5) {
            // The scroll delta is cast to int, so each whole step adds or removes one rabbit and
            // fractional deltas below 1 change nothing.
            rabbitCount = Math.max(1, rabbitCount + (int) delta);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Hit testing is redone at the click position instead of using the cached hover value.
        int sel = computeHovered((int) mx, (int) my);
        if (sel >= 0) {
            AddonNetworkHandler.CHANNEL.sendToServer(
                    new SummonSelectMessage(sel, sel == 5 ? rabbitCount : 1));
            m_7379_();
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Close on the summon menu key (same as toggle)
        if (keyCode == KeyBindings.SUMMON_MENU_KEY.getKey().m_84873_()) {
            m_7379_();
            return true;
        }
        // Number keys 1-8
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) {
            // GLFW number-key codes are consecutive, so key 1 maps to index 0 and key 8 to index
            // 7; digits past the registry size fall through to the base handler.
            int idx = keyCode - GLFW.GLFW_KEY_1;
            if (idx < SummonRegistry.count()) {
                AddonNetworkHandler.CHANNEL.sendToServer(
                        new SummonSelectMessage(idx, idx == 5 ? rabbitCount : 1));
                m_7379_();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
