/*
 * Static wrappers that pass their arguments straight to GuiGraphics blit overloads in the order
 * shown, plus a panel helper. The panel fills a solid grey rectangle and then one darker 18 by 18
 * square for each slot, on top of it.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;

/**
 * Texture-first blits in the old GUI argument order. They go through GuiGraphics' textured blit,
 * whose shader multiplies by the colour the caller set with setColor, so tints apply.
 */
public final class LegacyGui {
    private LegacyGui() {}

    /** A region of a 256x256 sheet. */
    public static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        graphics.m_280218_(texture, x, y, u, v, width, height);
    }

    /**
     * Like the first overload but on a sheet of textureWidth by textureHeight with float texel
     * offsets; the region is drawn at its own size, unscaled.
     */
    public static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        graphics.m_280163_(texture, x, y, u, v, width, height, textureWidth, textureHeight);
    }

    /**
     * A uWidth by vHeight region stretched to width by height. A negative uWidth or vHeight reads
     * the region backwards from u or v, which draws it mirrored.
     */
    public static void blit(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        graphics.m_280411_(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight);
    }

    /** An atlas sprite stretched to width by height, at depth z. */
    public static void blit(GuiGraphics graphics, int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {
        graphics.m_280159_(x, y, z, width, height, sprite);
    }

    /** For screens whose device names no GUI sheet: a grey panel with a dark frame behind each slot. */
    public static void panel(GuiGraphics graphics, int left, int top, int width, int height, List<Slot> slots) {
        graphics.m_280509_(left, top, left + width, top + height, 0xFFC6C6C6);
        // Each frame runs from one pixel above and left of the slot to 17 beyond it, 18 pixels
        // square around a 16-pixel slot; slot coordinates are relative to left and top.
        for (Slot slot : slots) graphics.m_280509_(left + slot.f_40220_ - 1, top + slot.f_40221_ - 1, left + slot.f_40220_ + 17, top + slot.f_40221_ + 17, 0xFF8B8B8B);
    }
}
