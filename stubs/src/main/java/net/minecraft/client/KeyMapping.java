// Stand-in for Minecraft's KeyMapping: only the members this mod calls.
package net.minecraft.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

// Keeps its key, whether it is held and how many presses are waiting; presses and releases come from the
// keyboard and mouse handlers.
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = new InputConstants.Key(type, keyCode);
        ALL.put(name, this);
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public boolean m_90857_() {
        return isDown;
    }

    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public void release() {
        isDown = false;
    }

    /** Holds down (counting a click) or lets go every mapping bound to the key or button. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL.values()) {
            if (m.key.equals(key)) {
                m.isDown = down;
                if (down) {
                    m.clickCount++;
                }
            }
        }
    }

    public static Collection<KeyMapping> all() {
        return Collections.unmodifiableCollection(ALL.values());
    }
}
