/*
 * Builds a fixed quest-picker container screen: four rows, each with a coloured title, a meta line
 * and a start button, plus a bottom button, all on a dark panel framed in red. Every button sends
 * an OriginsQuestButtonMessage to the server carrying an id and the x, y, z copied from the menu
 * at construction, so the server side decides what each id does. The background and labels are
 * drawn by separate hooks. Moving a row means changing its button, label and separator offsets
 * together.
 */
package com.Lansano.jujutsu_origins.client.gui;

import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.OriginsQuestButtonMessage;
import com.Lansano.jujutsu_origins.world.inventory.OriginsQuestMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.NotNull;

public class OriginsQuestScreen extends AbstractContainerScreen<OriginsQuestMenu> {
    /**
     * Copied once from menu.access and put into every message, so each button sends the server the
     * same coordinates.
     */
    private final int x, y, z;

    public OriginsQuestScreen(OriginsQuestMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Panel size 240 by 238. The background frame and the button positions are all computed
        // from these two values.
        this.f_97726_ = 240;
        this.f_97727_ = 238;
        this.x = menu.access.x;
        this.y = menu.access.y;
        this.z = menu.access.z;
    }

    /**
     * Places a 54x24 button 66 pixels in from the right edge, so it spans left + 174 to left + 228
     * and leaves a 12-pixel margin; rowY matches the row's label y. Inside this class ThemedButton
     * resolves to the nested six-argument class below, not the widget in JjkHudWidgets.
     */
    private void addQuestRow(int rowY, int questNum) {
        this.m_142416_(new ThemedButton(this.f_97735_ + this.f_97726_ - 66, this.f_97736_ + rowY, 54, 24,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.button_start"),
                e -> AddonNetworkHandler.CHANNEL.sendToServer(new OriginsQuestButtonMessage(questNum, x, y, z))));
    }

    @Override
    protected void m_7856_() {
        // Buttons are added after the super call and placed from f_97735_ and f_97736_. Rows sit
        // 32 pixels apart at 26, 58, 90 and 122 and send ids 101 to 104 in that order. The
        // 100-wide bottom button starts at left + 70, sits 30 pixels above the bottom edge, and
        // sends id 1.
        super.m_7856_();

        // Quest 10 — green
        addQuestRow(26, 101);
        // Quest 11 — red
        addQuestRow(58, 102);
        // Quest 12 — aqua
        addQuestRow(90, 103);
        // Quest 13 — magenta
        addQuestRow(122, 104);

        // No button
        this.m_142416_(new ThemedButton(this.f_97735_ + this.f_97726_ / 2 - 50, this.f_97736_ + this.f_97727_ - 30, 100, 20,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.button_no"),
                e -> AddonNetworkHandler.CHANNEL.sendToServer(new OriginsQuestButtonMessage(1, x, y, z))));
    }

    @Override
    protected void m_7286_(@NotNull GuiGraphics guiGraphics, float partialTick, int gx, int gy) {
        // Works in screen coordinates from the panel origin, unlike the label hook, which draws at
        // panel-relative positions such as (12, 26).
        int left = this.f_97735_, top = this.f_97736_;
        int right = left + this.f_97726_, bottom = top + this.f_97727_;

        // Dark semi-transparent overlay
        guiGraphics.m_280509_(left, top, right, bottom, 0xCC1A001A);

        // Red border
        guiGraphics.m_280509_(left, top, right, top + 2, 0xFFAA0000);
        // The other three 2-pixel strips complete the frame inside the panel bounds.
        guiGraphics.m_280509_(left, bottom - 2, right, bottom, 0xFFAA0000);
        guiGraphics.m_280509_(left, top, left + 2, bottom, 0xFFAA0000);
        guiGraphics.m_280509_(right - 2, top, right, bottom, 0xFFAA0000);

        // Corner accents
        int ca = 6;
        // The corner squares are drawn after the frame, so each 6x6 block covers the frame's
        // 2-pixel corner.
        guiGraphics.m_280509_(left, top, left + ca, top + ca, 0xFFFF4500);
        guiGraphics.m_280509_(right - ca, top, right, top + ca, 0xFFFF4500);
        guiGraphics.m_280509_(left, bottom - ca, left + ca, bottom, 0xFFFF4500);
        guiGraphics.m_280509_(right - ca, bottom - ca, right, bottom, 0xFFFF4500);

        // Row separator lines
        guiGraphics.m_280509_(left + 10, top + 54, right - 10, top + 55, 0xFFAA0000);
        // Separators sit 4 pixels below each row's 24-high button: 26 + 24 + 4 = 54, then every 32
        // pixels at 86, 118 and 150.
        guiGraphics.m_280509_(left + 10, top + 86, right - 10, top + 87, 0xFFAA0000);
        guiGraphics.m_280509_(left + 10, top + 118, right - 10, top + 119, 0xFFAA0000);
        guiGraphics.m_280509_(left + 10, top + 150, right - 10, top + 151, 0xFFAA0000);
    }

    @Override
    protected void m_280003_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Title
        guiGraphics.m_280168_().m_85836_();
        // The calls on either side bracket this 1.25 by 1.25 factor so it applies to the title
        // alone. Drawn at (6, 4) under it, the title lands at about (7.5, 5), and the labels after
        // it stay at normal size.
        guiGraphics.m_280168_().m_85841_(1.25f, 1.25f, 1f);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_title"),
                6, 4, 0xFFAA0000, false);
        guiGraphics.m_280168_().m_85849_();

        // Quest 10 label (green)
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q10"),
                12, 26, 0x55FF55, false);
        // Each meta line sits 12 pixels below its row's title, in the same orange for every quest.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q10_meta"),
                12, 38, 0xFFAA00, false);

        // Quest 11 label (red)
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q11"),
                12, 58, 0xFF5555, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q11_meta"),
                12, 70, 0xFFAA00, false);

        // Quest 12 label (aqua)
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q12"),
                12, 90, 0x55FFFF, false);
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q12_meta"),
                12, 102, 0xFFAA00, false);

        // Quest 13 label (magenta)
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q13"),
                12, 122, 0xFF55FF, false);
        // The last row's meta line at y 134 ends above that row's separator at 150.
        guiGraphics.m_280614_(this.f_96547_,
                Component.m_237115_("gui.jujutsu_origins.origins_quest.label_q13_meta"),
                12, 134, 0xFFAA00, false);
    }

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: m_280273_ is drawn before super, so the panel and buttons paint over it,
        // and m_280072_ runs last, so its output is on top of everything.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    // --- Themed button ---
    private static class ThemedButton extends Button {
        /**
         * Takes no on/off flag and always draws a red frame; while m_198029_() is true it switches
         * to a darker red fill.
         */
        public ThemedButton(int x, int y, int w, int h, Component msg, net.minecraft.client.gui.components.Button.OnPress onPress) {
            super(x, y, w, h, msg, onPress, f_252438_);
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics g, int mx, int my, float pt) {
            int bg = this.m_198029_() ? 0xAA330000 : 0xAA000000;
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, 0xFFFF0000);
            g.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFFFF0000);
            g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, 0xFFFF0000);
            g.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFFFF0000);
            int textColor = this.m_198029_() ? 0xFFFFFF : 0xFFAAAAAA;
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
        }
    }
}
