// Stand-in for Minecraft's GuiEventListener (host): what a widget does with the mouse and the keys, by default nothing, and its focus being set.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; } // mouseClicked
    default boolean m_6348_(double mouseX, double mouseY, int button) { return false; } // mouseReleased
    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; } // mouseDragged
    default boolean m_6050_(double mouseX, double mouseY, double scroll) { return false; } // mouseScrolled
    default boolean m_7933_(int key, int scanCode, int modifiers) { return false; } // keyPressed
    default boolean m_7920_(int key, int scanCode, int modifiers) { return false; } // keyReleased
    default boolean m_5953_(double mouseX, double mouseY) { return false; } // isMouseOver

    void m_93692_(boolean focused); // setFocused
}
