// Stand-in for Minecraft's Style: colour and formats of a text component.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Immutable: each with-method builds a new Style from this one's colour, bold flag and format set,
 * and RESET returns the shared empty style.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, EnumSet.noneOf(ChatFormatting.class));

    private final Integer color;
    private final Boolean bold;
    private final Set<ChatFormatting> formats;

    private Style(Integer color, Boolean bold, Set<ChatFormatting> formats) {
        this.color = color;
        this.bold = bold;
        this.formats = formats;
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() {
        return color;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public Set<ChatFormatting> getFormats() {
        return EnumSet.copyOf(formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : formats);
    }

    // withColor(rgb)
    public Style m_178520_(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, formats);
    }

    // withBold
    public Style m_131155_(Boolean value) {
        return new Style(color, value, formats);
    }

    // applyFormat
    public Style m_131157_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return f_131099_;
        }
        if (format.rgb() != null) {
            return new Style(format.rgb(), bold, formats);
        }
        if (format == ChatFormatting.BOLD) {
            return new Style(color, true, formats);
        }
        Set<ChatFormatting> more = getFormats();
        more.add(format);
        return new Style(color, bold, more);
    }
}
