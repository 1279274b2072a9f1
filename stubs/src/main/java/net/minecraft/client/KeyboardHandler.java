// Stand-in for Minecraft's KeyboardHandler (host): the clipboard; with no window here it is kept in memory.
package net.minecraft.client;

public class KeyboardHandler {
    private String clipboard = "";

    public void m_90911_(String text) { clipboard = text; } // setClipboard
    public String m_90876_() { return clipboard; } // getClipboard
}
