// Stand-in for Minecraft's CommonComponents (host): the shared button labels this mod uses.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_130656_ = Component.m_237115_("gui.cancel"); // GUI_CANCEL
    public static final Component f_130660_ = Component.m_237115_("gui.back"); // GUI_BACK

    private CommonComponents() {}
}
