/*
 * Draws one fluid or fire cell of a research structure page. The display supplies the texture, its
 * full height and an RGB tint; the GUI colour is set to the tint, used for one blit and then
 * reset.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;

import vellenix.research.ResearchStructureDisplay;

/** Draws a fluid or fire cell of a construction page as a 16-pixel square of its block texture. */
public final class ResearchStructureArtwork {
    private ResearchStructureArtwork() {
    }

    /** The tint goes back to white afterwards, so later drawing is not coloured. */
    public static void draw(GuiGraphics graphics, ResearchStructureDisplay display, int x, int y) {
        int tint = display.tint();
        // Each byte of the 0xRRGGBB tint becomes a channel from 0 to 1, and alpha stays at 1.
        graphics.m_280246_((tint >> 16 & 255) / 255.0F, (tint >> 8 & 255) / 255.0F, (tint & 255) / 255.0F, 1.0F);
        // The texture is an animation strip, 16 pixels wide; only its first frame is shown.
        LegacyGui.blit(graphics, display.texture(), x, y, 0.0F, 0.0F, 16, 16, 16, display.textureHeight());
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
