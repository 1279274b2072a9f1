// Stand-in for Minecraft's GuiGraphics (host): nothing is drawn; the pose stack and the shader colour are kept.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() { return pose; } // pose
    public void m_280262_() {} // flush
    public void m_280246_(float red, float green, float blue, float alpha) { RenderSystem.setShaderColor(red, green, blue, alpha); } // setColor

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {} // blit, 256x256 sheet
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {} // blit

    /** drawString: returns the x just after the text, one more with a shadow, as the game does. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.m_92895_(text) + (shadow ? 1 : 0); }
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.width(text) + (shadow ? 1 : 0); } // drawString
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {} // drawCenteredString

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {} // fill
    public void m_280480_(ItemStack stack, int x, int y) {} // renderItem
}
