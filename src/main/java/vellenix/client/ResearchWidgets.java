/*
 * Draws flat GUI controls for the research book. The one button style here fills, rims and
 * highlights a rectangle, brighter and more opaque while hovered.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;

/** Small flat controls drawn over the research book. */
public final class ResearchWidgets {
    private ResearchWidgets() {}

    /** A dark button with a brass rim, lit when hovered. */
    public static void smallButton(GuiGraphics graphics, int x, int y, int width, int height, boolean hovered) {
        graphics.m_280509_(x, y, x + width, y + height, hovered ? 0xe0403048 : 0xd0201828);
        // The rim is drawn after the fill, so it covers the fill's outer edge.
        graphics.m_280637_(x, y, width, height, hovered ? 0xffe8c25d : 0xff8e703e);
        // A one-pixel inner highlight along the top edge gives the button some depth.
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + 2, hovered ? 0x60ffffff : 0x30ffffff);
    }
}
