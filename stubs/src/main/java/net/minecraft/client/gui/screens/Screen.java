// Stand-in for Minecraft's Screen (host): the host has no keyboard, so no key is ever held.
package net.minecraft.client.gui.screens;

public abstract class Screen {
    public static boolean m_96638_() { return false; } // hasShiftDown
}
