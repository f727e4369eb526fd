// Stand-in for Minecraft's GuiGraphics: only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

// Nothing is drawn. Every string drawn is recorded in a static list a run can read and clear.
public class GuiGraphics {
    private static final List<String> DRAWN = Collections.synchronizedList(new ArrayList<>());

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    static void record(String text) {
        DRAWN.add(text);
    }

    /** Strings drawn so far, in order (formatting codes kept). */
    public static List<String> drawnText() {
        synchronized (DRAWN) {
            return new ArrayList<>(DRAWN);
        }
    }

    public static void clearDrawnText() {
        DRAWN.clear();
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /**
     * The game fills this rectangle with the colour; this stub has an empty body and draws
     * nothing.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * The game fills this rectangle with a vertical gradient between the two colours; this stub
     * draws nothing.
     */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return m_280056_(font, text, x, y, color, true);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return 0;
        }
        record(text);
        return x + font.m_92895_(text) + (shadow ? 1 : 0);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280614_(font, text, x, y, color, true);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    public void m_280137_(Font font, String text, int x, int y, int color) {
        m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        m_280488_(font, s, x - font.m_92895_(s) / 2, y, color);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int x, int y, int color) {
        String s = text.plainText();
        m_280488_(font, s, x - font.m_92895_(s) / 2, y, color);
    }
}
