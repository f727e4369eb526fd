/*
 * Shows a full-screen editor in which five HUD elements appear as scaled placeholder boxes that
 * the user drags to move and scrolls to resize. Each DraggableHud holds the config entries for its
 * offset and scale, and its on-screen position is a pivot chosen by name plus the stored offset;
 * render, hit-testing and dragging all recompute that same position. A click sets selectedHud and
 * records the start point, drags write new offsets straight into config, and scrolling changes the
 * selected scale. Config is saved when the screen closes.
 */
package com.Lansano.jujutsu_origins.client.gui;

import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

import org.jetbrains.annotations.NotNull;

public class JjkHudLayoutScreen extends Screen {

    /**
     * Pairs a name, base size and tint with the three config entries it edits; the name also
     * selects the pivot in getPivotX/getPivotY, so a name matching no case anchors the box at 0,0.
     */
    private static class DraggableHud {
        String name;
        int baseW, baseH;
        ForgeConfigSpec.IntValue xSpec, ySpec;
        ForgeConfigSpec.DoubleValue scaleSpec;
        int color;

        DraggableHud(String name, int baseW, int baseH, 
                    ForgeConfigSpec.IntValue x, ForgeConfigSpec.IntValue y, 
                    ForgeConfigSpec.DoubleValue s, int color) {
            this.name = name;
            this.baseW = baseW;
            this.baseH = baseH;
            this.xSpec = x;
            this.ySpec = y;
            this.scaleSpec = s;
            this.color = color;
        }
    }

    private final List<DraggableHud> draggables = new ArrayList<>();
    private DraggableHud selectedHud = null;
    /**
     * The click-time mouse point and offsets: each drag event computes the offset from these, not
     * from per-event deltas, so truncation never accumulates.
     */
    private double dragStartX, dragStartY;
    private int initialHudOffsetX, initialHudOffsetY;

    public JjkHudLayoutScreen() {
        super(Component.m_237113_("JJK HUD Layout Editor"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Setup can run again, so the list and the selection are cleared before the boxes are
        // re-added; list order also sets hit-test priority on click.
        draggables.clear();
        selectedHud = null;

        // Main Status (bottom-left)
        draggables.add(new DraggableHud("Main Status", 220, 80,
            JujutsuOriginsHudConfig.MAIN_STATUS_X, JujutsuOriginsHudConfig.MAIN_STATUS_Y,
            JujutsuOriginsHudConfig.MAIN_STATUS_SCALE, 0xFF55FFFF));

        // Quest (top-left)
        draggables.add(new DraggableHud("Quest", 180, 36,
            JujutsuOriginsHudConfig.QUEST_X, JujutsuOriginsHudConfig.QUEST_Y,
            JujutsuOriginsHudConfig.QUEST_SCALE, 0xFFFFD700));

        // Six Eyes (top-left, below Quest)
        draggables.add(new DraggableHud("Six Eyes", 130, 60,
            JujutsuOriginsHudConfig.SIX_EYES_X, JujutsuOriginsHudConfig.SIX_EYES_Y,
            JujutsuOriginsHudConfig.SIX_EYES_SCALE, 0xFFB266FF));

        // Domain Cut-in (center)
        draggables.add(new DraggableHud("Domain Cut-in", 300, 110,
            JujutsuOriginsHudConfig.DOMAIN_CUTIN_X, JujutsuOriginsHudConfig.DOMAIN_CUTIN_Y,
            JujutsuOriginsHudConfig.DOMAIN_CUTIN_SCALE, 0xFFFF5555));

        // RCT Output (bottom-right)
        draggables.add(new DraggableHud("RCT Output", 88, 102,
            JujutsuOriginsHudConfig.RCT_OUT_X, JujutsuOriginsHudConfig.RCT_OUT_Y,
            JujutsuOriginsHudConfig.RCT_OUT_SCALE, 0xFF55FF55));

        // UI Buttons
        m_142416_(new JjkHudWidgets.AccentButton(f_96543_ / 2 - 50, f_96544_ - 30, 100, 20,
                Component.m_237113_("Save & Exit"), btn -> m_7379_(), 0xFF55FF55));
        // Reset All writes defaults through the same entries that render reads, so the boxes jump
        // back on the next frame; nothing is saved until close.
        m_142416_(new JjkHudWidgets.AccentButton(f_96543_ - 80, 10, 70, 20,
                Component.m_237113_("Reset All"), btn -> resetAll(), 0xFFFF5555));
    }

    private void resetAll() {
        for (var hud : draggables) {
            hud.xSpec.set(0);
            hud.ySpec.set(0);
            hud.scaleSpec.set(1.0);
        }
        selectedHud = null;
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Dark translucent overlay
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xCC0A0A14); 

        // Grid
        drawGrid(graphics, 40, 0x403366AA);

        // Title
        graphics.m_280137_(f_96547_, "§dDrag Boxes to Move | Scroll to Scale", f_96543_ / 2, 10, 0xFFFFFF);

        // Draw Draggable HUDs
        for (DraggableHud hud : draggables) {
            // Size is base size times scale, truncated to int: Main Status at scale 1.5 draws 330
            // by 120.
            int px = getPivotX(hud) + hud.xSpec.get();
            int py = getPivotY(hud) + hud.ySpec.get();
            float scale = hud.scaleSpec.get().floatValue();
            
            int bw = (int) (hud.baseW * scale);
            int bh = (int) (hud.baseH * scale);

            boolean isSelected = (selectedHud == hud);
            int color = isSelected ? 0xFF55FF55 : hud.color;

            // 1. Draw bounding box border
            graphics.m_280509_(px, py, px + bw, py + 1, color);
            graphics.m_280509_(px, py + bh - 1, px + bw, py + bh, color);
            graphics.m_280509_(px, py, px + 1, py + bh, color);
            graphics.m_280509_(px + bw - 1, py, px + bw, py + bh, color);

            // 2. Draw internal translucent fill
            graphics.m_280509_(px, py, px + bw, py + bh, (0x22000000) | (color & 0x00FFFFFF));

            // 3. Draw some text lines inside to represent content layout
            int lineColor = 0x99FFFFFF;
            // Up to three mock text bars, 8 px apart, each drawn only while it fits above the
            // bottom padding; widths shrink by 18 but never below 20, so a 220-wide box gets 204,
            // 186 and 168.
            for (int i = 0, lineY = py + 6; i < 3 && lineY + 4 < py + bh - 4; i++, lineY += 8) {
                int lw = Math.max(20, bw - 16 - i * 18);
                graphics.m_280509_(px + 8, lineY, px + 8 + lw, lineY + 3, lineColor);
            }

            // 4. Draw top-left corner move handle
            int hx = px, hy = py;
            graphics.m_280509_(hx - 4, hy - 4, hx + 4, hy + 4, color | 0xA0000000);
            drawDiamond(graphics, hx, hy, 4, color);

            // 5. Label
            graphics.m_280056_(f_96547_, hud.name + " (" + String.format("%.1fx", scale) + ")", hx + 8, hy - 14, color, true);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Lines run every gridSize px, including one at 0, so a 480-wide screen gets verticals at 0,
     * 40, and so on up to 480.
     */
    private void drawGrid(GuiGraphics graphics, int gridSize, int color) {
        for (int x = 0; x <= f_96543_; x += gridSize) {
            graphics.m_280509_(x, 0, x + 1, f_96544_, color);
        }
        for (int y = 0; y <= f_96544_; y += gridSize) {
            graphics.m_280509_(0, y, f_96543_, y + 1, color);
        }
    }

    /**
     * Fills one 1 px row per dy from -r to r with half-width r-|dy|, so r=4 gives rows 1, 3, 5, 7,
     * 9, 7, 5, 3 and 1 px wide, centred on (cx, cy).
     */
    private void drawDiamond(GuiGraphics graphics, int cx, int cy, int r, int color) {
        for (int dy = -r; dy <= r; dy++) {
            int hw = r - Math.abs(dy);
            if (hw >= 0) {
                graphics.m_280509_(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, color);
            }
        }
    }

    /**
     * Stored offsets are measured from these anchors; Domain Cut-in is centred using its unscaled
     * width, so with f_96543_ 480 it starts at 240-150 = 90.
     */
    private int getPivotX(DraggableHud hud) {
        switch (hud.name) {
            case "Main Status": return 12;
            case "Quest": return 12;
            case "Six Eyes": return 12;
            case "RCT Output": return f_96543_ - 100;
            case "Domain Cut-in": return (f_96543_ / 2) - (hud.baseW / 2);
            default: return 0;
        }
    }

    /**
     * The bottom anchors are measured up from f_96544_, so these boxes track the bottom edge when
     * f_96544_ changes.
     */
    private int getPivotY(DraggableHud hud) {
        switch (hud.name) {
            case "Main Status": return f_96544_ - 110;
            case "Quest": return 34;
            case "Six Eyes": return 78;
            case "RCT Output": return f_96544_ - 118;
            case "Domain Cut-in": return (f_96544_ / 2) - (hud.baseH / 2);
            default: return 0;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The two buttons get the click first; only a click they leave unhandled can select a box.
        if (super.m_6375_(mouseX, mouseY, button)) return true;

        // Select a hud to drag
        DraggableHud closest = null;
        // The first box in list order whose bounds, padded by 6 px, contain the mouse wins
        // outright, even over an earlier nearest-corner pick. Failing that, the pivot nearest to
        // the click within 25 px wins: 10 px left of and 10 px above a pivot is about 14.1, so it
        // selects that box.
        double minDist = 25;

        for (DraggableHud hud : draggables) {
            int px = getPivotX(hud) + hud.xSpec.get();
            int py = getPivotY(hud) + hud.ySpec.get();
            float scale = hud.scaleSpec.get().floatValue();
            int bw = (int) (hud.baseW * scale);
            int bh = (int) (hud.baseH * scale);

            // Clicking inside bounds?
            if (mouseX >= px - 6 && mouseX <= px + bw + 6 && mouseY >= py - 6 && mouseY <= py + bh + 6) {
                closest = hud;
                break;
            }
            // Clicking near top-left corner handle?
            double dist = Math.sqrt(Math.pow(mouseX - px, 2) + Math.pow(mouseY - py, 2));
            if (dist < minDist) {
                minDist = dist;
                closest = hud;
            }
        }

        // The drag handler adds mouse travel to these recorded offsets.
        if (closest != null) {
            selectedHud = closest;
            dragStartX = mouseX;
            dragStartY = mouseY;
            initialHudOffsetX = closest.xSpec.get();
            initialHudOffsetY = closest.ySpec.get();
            return true;
        }

        // Clicking empty space clears the selection, as does Reset All, which stops scrolling
        // from changing any scale.
        selectedHud = null;
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (selectedHud != null) {
            // The new offset is the click-time offset plus the total mouse travel, cast to int: a
            // start offset of 0 and 37.6 px of travel writes 37.
            int dx = (int) (mouseX - dragStartX);
            int dy = (int) (mouseY - dragStartY);
            selectedHud.xSpec.set(initialHudOffsetX + dx);
            selectedHud.ySpec.set(initialHudOffsetY + dy);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (selectedHud != null) {
            double current = selectedHud.scaleSpec.get();
            // Each unit of delta changes the scale by 0.1, bounded by 0.1 and 5.0: 1.0 scrolled up
            // once becomes 1.1, and 5.0 stays at 5.0.
            double next = Mth.m_14008_(current + delta * 0.1, 0.1, 5.0);
            selectedHud.scaleSpec.set(next);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_7379_() {
        // Save & Exit calls this method, so saving before the inherited close persists every
        // offset and scale set in the editor.
        JujutsuOriginsHudConfig.SPEC.save();
        super.m_7379_();
    }
}
