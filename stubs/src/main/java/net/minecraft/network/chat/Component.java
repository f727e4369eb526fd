// Stand-in for Minecraft's Component: literal or translated text that can be read back as a plain string.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, without formatting. */
    String getString();

    Style m_7383_();

    // literal(text)
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    // translatable(key)
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    // translatable(key, args)
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    // empty()
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
