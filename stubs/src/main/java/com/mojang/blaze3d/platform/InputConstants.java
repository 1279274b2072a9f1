// Stand-in for Mojang's InputConstants (host): keys and mouse buttons as typed input codes; no keyboard is read.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private InputConstants() {}

    /** Where a code comes from; each type hands out one Key a code, as the game's key cache does. */
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key m_84895_(int value) { return keys.computeIfAbsent(value, code -> new Key(this, code)); } // getOrCreate
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type m_84868_() { return type; } // getType
        public int m_84873_() { return value; } // getValue

        /**
         * Prints the type and code joined by a colon; the game's Key prints its name, such as
         * key.keyboard.a, instead.
         */
        @Override public String toString() { return type + ":" + value; }
    }

    /** getKey: a known key code names the key itself; the unknown code -1 falls back to the scancode. */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }
}
