// Stand-in for Minecraft's Tooltip (host): the text a widget shows on hover; nothing is drawn, so it is not kept.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private Tooltip() {}

    public static Tooltip m_257550_(Component message) { return new Tooltip(); } // create
}
