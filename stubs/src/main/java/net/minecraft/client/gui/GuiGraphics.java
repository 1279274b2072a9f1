// Stand-in for Minecraft's GuiGraphics (host): nothing is drawn; the pose stack, the scissor stack and the shader colour are kept.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /**
     * The minecraft argument is ignored here, while the game keeps it for drawing items and
     * tooltips.
     */
    private final MultiBufferSource.BufferSource buffers;
    /** The scissor rectangles in force, innermost first, each as minX, minY, maxX, maxY. */
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics() { this(null, null); }

    /** Draws go to the given buffers; flush ends their batches. */
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) { this.buffers = buffers; }

    public PoseStack m_280168_() { return pose; } // pose
    /**
     * Here only the batches end, and not at all without buffers; the game also turns depth testing
     * off around the end of the batches.
     */
    public void m_280262_() { if (buffers != null) buffers.m_109911_(); } // flush
    public PoseStack pose() { return m_280168_(); }
    public void flush() { m_280262_(); }

    /** enableScissor: the new rectangle is cut to the one already in force, as in the game. */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[] { minX, minY, maxX, maxY }
                : new int[] { Math.max(minX, outer[0]), Math.max(minY, outer[1]), Math.min(maxX, outer[2]), Math.min(maxY, outer[3]) });
    }

    public void m_280618_() { // disableScissor
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }
    /**
     * Unlike the game, nothing is flushed before the shader colour changes.
     */
    public void m_280246_(float red, float green, float blue, float alpha) { RenderSystem.setShaderColor(red, green, blue, alpha); } // setColor

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {} // blit, 256x256 sheet
    /** blitNineSliced: a source region stretched to width x height, keeping its slice-sized borders. */
    public void m_280027_(ResourceLocation texture, int x, int y, int width, int height, int sliceWidth, int sliceHeight,
            int sourceWidth, int sourceHeight, int u, int v) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {} // blit
    public void m_280159_(int x, int y, int z, int width, int height, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {} // blit
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {} // blit, scaled

    /** drawString: returns the x just after the text, one more with a shadow, as the game does. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text) + (shadow ? 1 : 0); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return m_280056_(font, text, x, y, color, shadow); }
    public void m_280554_(Font font, FormattedText text, int x, int y, int width, int color) {} // drawWordWrap
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.width(text) + (shadow ? 1 : 0); } // drawString
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {} // drawCenteredString
    public void m_280137_(Font font, String text, int centerX, int y, int color) {} // drawCenteredString
    public void m_280364_(Font font, FormattedCharSequence text, int centerX, int y, int color) {} // drawCenteredString
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.m_92852_(text) + (shadow ? 1 : 0); } // drawString
    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) { return m_280649_(font, text, x, y, color, true); } // drawString
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); } // drawString

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {} // renderTooltip
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {} // renderTooltip
    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {} // renderComponentTooltip
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {} // renderTooltip
    public void renderComponentTooltipFromElements(Font font, List<Either<FormattedText, TooltipComponent>> elements, int mouseX, int mouseY, ItemStack stack) {}
    public void m_280304_(Font font, Style style, int mouseX, int mouseY) {} // renderComponentHoverEffect

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {} // fill
    public void m_280024_(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {} // fillGradient
    public void m_280637_(int x, int y, int width, int height, int color) {} // renderOutline
    public void m_280480_(ItemStack stack, int x, int y) {} // renderItem
    public void renderItem(ItemStack stack, int x, int y) { m_280480_(stack, x, y); }
    public void m_280370_(Font font, ItemStack stack, int x, int y) {} // renderItemDecorations
}
