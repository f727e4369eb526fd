// Stand-in for Mojang's InputConstants: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
    private InputConstants() {
    }

    /** A keyboard key by its GLFW key code. */
    public static final class Key {
        private final int value;

        public Key(int value) {
            this.value = value;
        }

        public int m_84873_() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }

        @Override
        public String toString() {
            return "key:" + value;
        }
    }
}
