// Stand-in for Minecraft's KeyMapping (host): a named binding to one key, with the game's default key, whether it is held and its presses not yet handled; the host has no keyboard, so only click and set press keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final String category;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;
    /** Every mapping made, as the game keeps them to pass key presses on. */
    private static final java.util.List<KeyMapping> ALL = new java.util.concurrent.CopyOnWriteArrayList<>();

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        ALL.add(this);
    }

    public InputConstants.Key getKey() { return key; }

    public boolean m_90857_() { return down; } // isDown

    /** consumeClick: true once for each press not yet handled. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** click: a press of the key reaches every mapping bound to it, as the keyboard handler passes it on. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.clickCount++;
    }

    /** set: the key went down or up; every mapping bound to it follows. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL) if (mapping.key == key) mapping.down = down;
    }

    /** matches: a key binding checks the key code, a scancode binding the scancode. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == -1
                ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    @Override public String toString() { return name + "=" + key + " (" + category + ")"; }
}
