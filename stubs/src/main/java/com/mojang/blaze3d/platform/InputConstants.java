// Stand-in for Mojang's InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    private InputConstants() {
    }

    /** Whether a key code names a keyboard key or a mouse button. */
    public enum Type {
        KEYSYM, MOUSE
    }

    /** A keyboard key by its GLFW key code, or a mouse button by its GLFW button number. */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(int value) {
            this(Type.KEYSYM, value);
        }

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type type() {
            return type;
        }

        public int m_84873_() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return type.ordinal() * 1000 + value;
        }

        @Override
        public String toString() {
            return (type == Type.MOUSE ? "mouse:" : "key:") + value;
        }
    }
}
