// Stand-in for Minecraft's Font: only the members this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

// A plain fixed-width font: 6 pixels per visible character (formatting codes take none), lines 9 high.
public class Font {
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : 6 * visibleLength(text);
    }

    static int visibleLength(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                n++;
            }
        }
        return n;
    }

    /** Word-wraps the text to lines at most maxWidth wide (a word longer than a line is broken). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (visibleLength(word) > perLine) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.of(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.of(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                int extra = line.length() > 0 ? 1 : 0;
                if (visibleLength(line.toString()) + extra + visibleLength(word) > perLine && line.length() > 0) {
                    lines.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                    extra = 0;
                }
                if (extra > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }

    /** Draws into a buffer (world-space labels): recorded like GUI text; returns the end x. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        String s = text.getString();
        GuiGraphics.record(s);
        return (int) x + m_92895_(s) + (shadow ? 1 : 0);
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH
    }
}
