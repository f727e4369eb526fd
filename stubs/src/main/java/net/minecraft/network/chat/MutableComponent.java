// Stand-in for Minecraft's MutableComponent: a text component whose style can be changed.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Holds either literal text or a translation key with arguments, plus a style that the withStyle
 * methods replace in place before returning the same component. Translated text is rebuilt from
 * the current Language table on every getString call, and an argument that is itself a component
 * is expanded through its own getString.
 */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    static MutableComponent translatable(String key, Object[] args) {
        return new MutableComponent(null, key, args);
    }

    /** The translation key, or null for literal text. */
    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args == null ? new Object[0] : args.clone();
    }

    /**
     * Literal text as given; translated text from the language table (the key when it has none), with
     * %s and %n$s replaced by the arguments.
     */
    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        Language lang = Language.m_128107_();
        if (!lang.m_6722_(key)) {
            return key;
        }
        String format = lang.m_6834_(key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(format);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(format, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object arg = args[index];
                out.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            }
        }
        out.append(format.substring(last));
        return out.toString();
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    // withStyle(UnaryOperator<Style>)
    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    // withStyle(ChatFormatting)
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131157_(format);
        return this;
    }

    // withStyle(ChatFormatting...)
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            style = style.m_131157_(f);
        }
        return this;
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
