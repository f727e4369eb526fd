// Stand-in for Minecraft's FormattedCharSequence: only the members this mod calls.
package net.minecraft.util;

// A line of text ready to draw; the stand-in keeps it as plain text so drawn text can be recorded.
@FunctionalInterface
public interface FormattedCharSequence {
    String plainText();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
