// Stand-in for Minecraft's KeyMapping (host): a named binding to one key, with the game's default key; the host has no keyboard, so no key is ever held or pressed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
    }

    public InputConstants.Key getKey() { return key; }

    public boolean m_90857_() { return false; } // isDown
    public boolean m_90859_() { return false; } // consumeClick

    /** matches: a key binding checks the key code, a scancode binding the scancode. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1
                ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    @Override public String toString() { return name + "=" + key + " (" + category + ")"; }
}
