/*
 * Client menu that spaces the Hanami skills evenly on a circle, tracks which node the mouse is
 * over, and sends the chosen skill index to the server. Opening it asks the server for cooldown
 * data. Each frame compares the end ticks in ClientHanamiCooldowns with the client level's game
 * time to darken and label nodes that are still cooling down. Clicks and number keys both go
 * through trySelect, which drops out-of-range and cooling indices before sending anything. The
 * wall size is local state, changed only by scrolling over the Wooden Branch Wall node and sent
 * with that skill.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.Lansano.jujutsu_origins.ClientHanamiCooldowns;
import com.Lansano.jujutsu_origins.client.KeyBindings;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.HanamiCooldownRequestMessage;
import com.Lansano.jujutsu_origins.network.HanamiSkillSelectMessage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.joml.Vector2d;
import org.lwjgl.glfw.GLFW;

/**
 * Ring-style Hanami menu with cooldown display.
 *
 * Selection sends HanamiSkillSelectMessage. The Wooden Branch Wall node
 * carries a size argument (scroll to adjust while it is hovered).
 */
public class HanamiRadialScreen extends Screen {

    /**
     * Distance in pixels from the screen centre to each node's centre; drawRing and nodePosition
     * share it, so the drawn ring passes through the node centres.
     */
    private static final int RING_RADIUS = 100;
    private static final int NODE_RADIUS = 30;
    /**
     * Drawn radius of the hovered node only; hit testing always uses NODE_RADIUS, so the extra six
     * pixels are visual and cannot be clicked.
     */
    private static final int NODE_HOVER_RADIUS = 36;

    private int centerX;
    private int centerY;
    /**
     * Index of the node under the mouse, or -1 for none; it is recomputed each render and then
     * read by mouseScrolled.
     */
    private int hovered = -1;
    /**
     * Wall scale sent with the Wooden Branch Wall selection; a new screen starts at 1.0, and each
     * scroll step moves it by 0.25 before clamping.
     */
    private float wallSize = 1.0f;

    /**
     * ARGB colours with alpha in the top byte, so the 0x80 in RING_COLOR draws the ring at about
     * half opacity.
     */
    private static final int BG_TOP        = 0xFF0E1A0E;
    private static final int BG_BOTTOM     = 0xFF13230F;
    private static final int RING_COLOR    = 0x80D8C08F;
    private static final int TITLE_COLOR   = 0xFFDFF0C8;
    private static final int SUB_COLOR     = 0xFFA9D18A;
    private static final int ACTIVE_GLOW   = 0xFF6B8E23;

    public HanamiRadialScreen() {
        super(Component.m_237113_("Domain of Flowering Wisteria"));
    }

    @Override
    protected void m_7856_() {
        // The centre is taken from the screen size here, and every node, ring and hit test is
        // positioned from it.
        this.centerX = this.f_96543_ / 2;
        this.centerY = this.f_96544_ / 2;
        // Ask the server for fresh cooldown data.
        AddonNetworkHandler.CHANNEL.sendToServer(new HanamiCooldownRequestMessage());
    } // init

    @Override
    public boolean m_7043_() {
        return false;
    } // isPauseScreen

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Hover is refreshed before anything is drawn, so the highlight and the scroll handling
        // both use the node shown in this frame.
        this.hovered = computeHovered(mouseX, mouseY);

        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, BG_TOP, BG_BOTTOM);
        // Two opposite gradients of the same dark tint, one fading downward and one upward, darken
        // both the top and bottom edges over the background.
        int vignette = 0x66000000;
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, vignette, 0x00000000);
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x00000000, vignette);

        int count = HanamiRegistry.count();
        drawRing(graphics);
        drawCenter(graphics);

        // Current game tick so we can compute remaining cooldown per node.
        long now = (Minecraft.m_91087_().f_91073_ != null)
                ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;

        for (int i = 0; i < count; i++) {
            HanamiRegistry.SkillDef def = HanamiRegistry.SKILLS[i];
            Vector2d pos = nodePosition(i, count);
            int px = (int) pos.x;
            int py = (int) pos.y;
            boolean hover = (i == this.hovered);
            int radius = hover ? NODE_HOVER_RADIUS : NODE_RADIUS;

            // Check cooldown for this skill
            boolean onCooldown = false;
            // Example: end tick 1000 and now 950 leave 50 ticks, which is 2.5 seconds and is shown
            // as 3s after ceil. With no client level now is 0, so any positive end tick counts as
            // cooling.
            float remainingSecs = 0f;
            // Indices past the end of the cooldown array count as ready, so a shorter array never
            // throws here.
            if (i < ClientHanamiCooldowns.cooldownEndTimes.length) {
                long end = ClientHanamiCooldowns.cooldownEndTimes[i];
                if (end > now) {
                    onCooldown = true;
                    remainingSecs = (end - now) / 20f;
                }
            }

            // Node body
            drawFilledCircle(graphics, px, py, radius, def.color, 0xFF000000);

            // Border: white when hovering, otherwise soft tan; dimmed while on cooldown
            int border = hover ? 0xFFFFFFFF : 0xFFD8C08F;
            if (onCooldown) border = (border & 0x00FFFFFF) | 0x66000000; // dim when locked
            drawCircleOutline(graphics, px, py, radius, border, 2);
            if (hover && !onCooldown) {
                // The outer glow sits 4 pixels outside the node, is 4 pixels thick, and is drawn
                // only on a hovered node that can be picked.
                drawCircleOutline(graphics, px, py, radius + 4, 0x886B8E23, 4);
            }

            // Cooldown overlay – darken the disc and show seconds remaining
            if (onCooldown) {
                // The overlay is drawn over the node body with translucent colours, so the skill
                // colour still shows through underneath.
                drawFilledCircle(graphics, px, py, radius, 0xAA000000, 0x88000000);
                String cdText = (int) Math.ceil(remainingSecs) + "s";
                graphics.m_280137_(this.f_96547_, cdText, px, py - 4, 0xFF5555);
                graphics.m_280137_(this.f_96547_, "cooldown", px, py + 10, 0xAA5555);
            } else {
                graphics.m_280137_(this.f_96547_, def.name, px, py - 12, 0xFFFFFF);
                // A hovered, ready node shows a yellow > marker below its name; other nodes draw
                // an empty string there.
                String scrollHint = hover ? ">" : "";
                graphics.m_280137_(this.f_96547_, scrollHint, px, py + 10, hover ? 0xFFDD55 : 0x888888);
            }

            // Cost / size hint lines (only if not on cooldown)
            if (hover && !onCooldown) {
                // Only the wall node's cost depends on scale: costForScale gives the total for the
                // current wallSize, rounded up for display, while the other nodes show their fixed
                // registry cost truncated to an int.
                if (def.id == HanamiRegistry.ID_WOOD_BLOCKS) {
                    double cost = HanamiSkillSelectMessage.WallSizeConstants.costForScale(this.wallSize);
                    graphics.m_280137_(this.f_96547_,
                            "Size: " + String.format("%.1fx", this.wallSize) + " [Scroll]",
                            px, py + 24, 0xCCCC44);
                    graphics.m_280137_(this.f_96547_,
                            "Total: " + (int) Math.ceil(cost) + " CE",
                            px, py + 38, 0xFFDD88);
                } else {
                    graphics.m_280137_(this.f_96547_,
                            "CE: " + (int) def.cost, px, py + 24, 0xAAAAAA);
                }
            }
        }

        // The super call comes last, so any renderables held by the base Screen draw on top of the
        // menu.
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    } // render

    private void drawRing(GuiGraphics graphics) {
        // The ring is approximated by 80 chords, each filled as the rectangle between two
        // consecutive points plus one pixel, so neighbouring chords meet without gaps.
        int steps = 80;
        for (int i = 0; i < steps; i++) {
            double a1 = (2 * Math.PI) * i / steps;
            double a2 = (2 * Math.PI) * (i + 1) / steps;
            int x1 = this.centerX + (int)(Math.cos(a1) * RING_RADIUS);
            int y1 = this.centerY + (int)(Math.sin(a1) * RING_RADIUS);
            int x2 = this.centerX + (int)(Math.cos(a2) * RING_RADIUS);
            int y2 = this.centerY + (int)(Math.sin(a2) * RING_RADIUS);
            graphics.m_280509_(x1, y1, x2 + 1, y2 + 1, RING_COLOR);
        }
        // Nine halo rings from 92 to 108 pixels in steps of 2, with alpha falling off by distance
        // from RING_RADIUS: 48 at 100, 40 at 98 or 102, and 16 at 92 or 108.
        for (int r = RING_RADIUS - 8; r <= RING_RADIUS + 8; r += 2) {
            int alpha = (int)(48 * (1.0 - Math.abs(r - RING_RADIUS) / 12.0));
            // Alpha goes into the top byte; the low 24 bits are the same RGB as ACTIVE_GLOW.
            int color = (alpha << 24) | 0x006B8E23;
            drawCircleOutline(graphics, this.centerX, this.centerY, r, color, 1);
        }
    } // drawRing

    private void drawCenter(GuiGraphics graphics) {
        int cx = this.centerX;
        int cy = this.centerY;
        // A radius of 40 stays inside the inner edge of even a hovered node (100 minus 36 gives
        // 64), so the centre disc never overlaps a node.
        drawFilledCircle(graphics, cx, cy, 40, 0xAA152613, 0xFF0E1A0E);
        drawCircleOutline(graphics, cx, cy, 40, SUB_COLOR, 2);
        graphics.m_280137_(this.f_96547_, "Hanami", cx, cy - 8, TITLE_COLOR);
        graphics.m_280137_(this.f_96547_, "select a skill", cx, cy + 12, SUB_COLOR);
        graphics.m_280137_(this.f_96547_, "[close] to cancel", cx, cy + 32, 0x88CCCCCC);
    } // drawCenter

    private void drawFilledCircle(GuiGraphics graphics, int cx, int cy, int radius,
                                  int centerColor, int edgeColor) {
        // Channels are unpacked once, so each row can blend them separately.
        int cR  = (centerColor >> 16) & 0xFF, cG  = (centerColor >> 8) & 0xFF, cB  = centerColor & 0xFF, cA  = (centerColor >> 24) & 0xFF;
        int eR  = (edgeColor   >> 16) & 0xFF, eG  = (edgeColor   >> 8) & 0xFF, eB  = edgeColor   & 0xFF, eA  = (edgeColor   >> 24) & 0xFF;
        // The disc is drawn as one horizontal strip per row, with the half-width taken from the
        // circle equation; for example, radius 30 at row 18 gives sqrt(900 - 324) = 24, so the
        // strip spans cx - 24 to cx + 25.
        for (int y = -radius; y <= radius; y++) {
            int xLimit = (int) Math.sqrt(radius * radius - y * y);
            int x1 = cx - xLimit, x2 = cx + xLimit + 1;
            // t is 0 on the centre row and 1 on the top and bottom rows, so the colour blends from
            // centreColor to edgeColor vertically, not along the radius.
            float t = (float) Math.abs(y) / radius;
            int a = (int)(cA + (eA - cA) * t);
            int r = (int)(cR + (eR - cR) * t);
            int g = (int)(cG + (eG - cG) * t);
            int b = (int)(cB + (eB - cB) * t);
            int color = (a << 24) | (r << 16) | (g << 8) | b;
            graphics.m_280509_(x1, cy + y, x2, cy + y + 1, color);
        }
    } // drawFilledCircle

    private void drawCircleOutline(GuiGraphics graphics, int cx, int cy, int radius,
                                   int color, int thickness) {
        // An outline always uses 32 chords, whatever its radius.
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double a1 = (2 * Math.PI) * i / segments;
            double a2 = (2 * Math.PI) * (i + 1) / segments;
            int x1 = cx + (int)(Math.cos(a1) * radius);
            int y1 = cy + (int)(Math.sin(a1) * radius);
            int x2 = cx + (int)(Math.cos(a2) * radius);
            int y2 = cy + (int)(Math.sin(a2) * radius);
            // Offsets run from -thickness/2 up to thickness - thickness/2 - 1, one pass per unit
            // of thickness. Thickness 4 gives t = -2, -1,
            // 0, 1, which is four passes.
            for (int t = -thickness / 2; t < thickness - thickness / 2; t++) {
                // Offsets are truncated to whole pixels, so for small t some passes land on the
                // same pixels as their neighbours.
                int dx = (int)(t * Math.sin(a1));
                int dy = (int)(t * Math.cos(a1));
                graphics.m_280509_(x1 + dx, y1 + dy, x2 + dx + 1, y2 + dy + 1, color);
            }
        }
    } // drawCircleOutline

    private Vector2d nodePosition(int index, int count) {
        // Starting at -π/2 puts node 0 straight above the centre, with later indices going
        // clockwise because screen y grows downward; with three skills the nodes are 120 degrees
        // apart.
        double angle = -Math.PI / 2 + (2 * Math.PI) * index / count;
        double x = this.centerX + Math.cos(angle) * RING_RADIUS;
        double y = this.centerY + Math.sin(angle) * RING_RADIUS;
        return new Vector2d(x, y);
    } // nodePosition

    /**
     * Returns the nearest node whose centre lies strictly within NODE_RADIUS of the point, or -1;
     * bestDist only matters if two discs overlap, which three nodes 173 pixels apart never do.
     */
    private int computeHovered(int mx, int my) {
        int count = HanamiRegistry.count();
        int best = -1;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            Vector2d pos = nodePosition(i, count);
            double d = Math.hypot(mx - pos.x, my - pos.y);
            if (d < NODE_RADIUS && d < bestDist) { bestDist = d; best = i; }
        }
        return best;
    } // computeHovered

    /**
     * Repeats the cooldown test from render at the moment of selection, so a skill that has just
     * come off cooldown can be picked without waiting for a redraw.
     */
    private boolean isOnCooldown(int idx) {
        long now = (Minecraft.m_91087_().f_91073_ != null)
                ? Minecraft.m_91087_().f_91073_.m_46467_() : 0L;
        if (idx < ClientHanamiCooldowns.cooldownEndTimes.length) {
            return ClientHanamiCooldowns.cooldownEndTimes[idx] > now;
        }
        return false;
    } // isOnCooldown

    /**
     * The bounds check covers both the SKILLS array and the number-key path, which can pass
     * indices up to 7.
     */
    private void trySelect(int idx) {
        if (idx < 0 || idx >= HanamiRegistry.count()) return;
        if (isOnCooldown(idx)) return;  // silently ignore - hover already shows it
        HanamiRegistry.SkillDef def = HanamiRegistry.SKILLS[idx];
        // Each branch closes the screen right after sending; a SkillDef whose id matches none of
        // the three branches sends nothing and leaves the screen open.
        if (def.id == HanamiRegistry.ID_WOODEN_CAGE) {
            AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(idx, 1.0f));
            this.m_7379_();
        } else if (def.id == HanamiRegistry.ID_WOOD_BLOCKS) {
            AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(idx, this.wallSize));
            this.m_7379_();
        } else if (def.id == HanamiRegistry.ID_WOOD_SURF) {
            // Wood Surfing: no size argument.
            AddonNetworkHandler.CHANNEL.sendToServer(new HanamiSkillSelectMessage(idx, 1.0f));
            this.m_7379_();
        }
    } // trySelect

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scroll adjusts wall size only when hovering the Wooden Branch Wall node
        if (this.hovered >= 0) {
            HanamiRegistry.SkillDef def = HanamiRegistry.SKILLS[this.hovered];
            if (def.id == HanamiRegistry.ID_WOOD_BLOCKS) {
                // Example: 1.0 with a scroll delta of 1 gives 1.25, and clamp keeps the result
                // within the range that WallSizeConstants allows.
                this.wallSize = HanamiSkillSelectMessage.WallSizeConstants.clamp(
                        this.wallSize + (float) delta * 0.25f);
                return true;
            }
        }
        return super.m_6050_(mouseX, mouseY, delta);
    } // mouseScrolled

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Hover is recomputed from the click position instead of the field, so a click works even
        // before the next render; any mouse button selects.
        int sel = computeHovered((int) mouseX, (int) mouseY);
        if (sel >= 0) {
            trySelect(sel);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    } // mouseClicked

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Toggle keybind closes
        if (keyCode == KeyBindings.HANAMI_MENU_KEY.getKey().m_84873_()
                || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.m_7379_();
            return true;
        }
        // GLFW digit key codes are consecutive, so keys 1 to 8 map to indices 0 to 7; a key past
        // the skill count falls through to the base handler.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) {
            int idx = keyCode - GLFW.GLFW_KEY_1;
            if (idx < HanamiRegistry.count()) {
                trySelect(idx);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    } // keyPressed

} // class HanamiRadialScreen
