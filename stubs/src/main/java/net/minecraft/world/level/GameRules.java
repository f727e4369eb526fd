// Stand-in for Minecraft's GameRules: only the members this mod calls.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

// The registered keys with their types live in one static map; each GameRules instance holds its own values,
// created from the defaults, and the values can be set.
public class GameRules {
    /**
     * Rule types are registered once in this shared map, and each instance fills in its values
     * from it lazily, so a read can throw where Minecraft's would return null.
     */
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    // mobGriefing
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    /**
     * The constructor creates no values, unlike Minecraft's, which makes one for every registered
     * rule.
     */
    public GameRules() {
    }

    // register
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (TYPES.containsKey(key)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        TYPES.put(key, type);
        return key;
    }

    // The registered keys by name.
    public static synchronized Map<String, Key<?>> keys() {
        Map<String, Key<?>> m = new LinkedHashMap<>();
        for (Key<?> k : TYPES.keySet()) m.put(k.getId(), k);
        return Collections.unmodifiableMap(m);
    }

    // getRule: the level's value for the key, made from the default on first use
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        Value<?> v = values.get(key);
        if (v == null) {
            Type<T> type;
            synchronized (GameRules.class) {
                type = (Type<T>) TYPES.get(key);
            }
            // An unregistered key throws here, unlike Minecraft, whose getRule returns null for
            // it.
            if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key);
            v = type.create();
            values.put(key, v);
        }
        return (T) v;
    }

    // getBoolean
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    // getInt
    public int m_46215_(Key<IntegerValue> key) {
        return m_46170_(key).m_46288_();
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public T create() {
            return factory.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
        // The value as text, as /gamerule shows it.
        public abstract String asText();

        // Sets the value from text; false when the text does not fit the type.
        public abstract boolean setFromText(String text);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        // create
        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        // get
        public boolean m_46223_() {
            return value;
        }

        @Override
        public String asText() {
            return Boolean.toString(value);
        }

        @Override
        public boolean setFromText(String text) {
            if (!text.equals("true") && !text.equals("false")) return false;
            value = Boolean.parseBoolean(text);
            return true;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        // create
        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        // get
        public int m_46288_() {
            return value;
        }

        @Override
        public String asText() {
            return Integer.toString(value);
        }

        @Override
        public boolean setFromText(String text) {
            try {
                value = Integer.parseInt(text);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }
}
