// Stand-in for Minecraft's Tooltip (host): the text a widget shows on hover.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) { this.message = message; }

    public static Tooltip m_257550_(Component message) { return new Tooltip(message); } // create

    /** Host side: the hover text. */
    public Component message() { return message; }
}
