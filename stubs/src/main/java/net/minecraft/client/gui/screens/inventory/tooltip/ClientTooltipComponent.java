// Stand-in for Minecraft's ClientTooltipComponent (host): one measured, drawable piece of a tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public interface ClientTooltipComponent {
    int m_142103_(); // getHeight
    int m_142069_(Font font); // getWidth
    default void m_183452_(Font font, int x, int y, GuiGraphics graphics) {} // renderImage
}
