/*
 * Draws an item stack that honours the current shader alpha. When alpha is 1 or more, the stack is
 * drawn normally. Otherwise it is drawn through a separate GuiGraphics that shares the caller's
 * transform and whose buffer source sends every render type through
 * TCRenderTypes.researchMirrorItem. One static buffer source serves all such draws.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemStack;

public class ResearchMirrorItems {
    /**
     * Shared by every translucent draw, so it is built once rather than per call.
     */
    private static final MirrorBuffers BUFFERS = new MirrorBuffers();

    /**
     * Builds seven insertion-ordered entries, each keyed by a listed type after mapping through
     * researchMirrorItem and given its own 256-byte builder.
     */
    private static java.util.Map<RenderType, BufferBuilder> glintBuffers() {
        final var buffers = new java.util.LinkedHashMap<RenderType, BufferBuilder>();
        for (final var type : java.util.List.of(
            RenderType.m_110490_(),
            RenderType.m_110493_(),
            RenderType.m_110487_(),
            RenderType.m_110496_(),
            RenderType.m_110499_(),
            RenderType.m_110481_(),
            RenderType.m_110484_()
        )) {
            buffers.put(TCRenderTypes.researchMirrorItem(type), new BufferBuilder(256));
        }
        return buffers;
    }

    private static class MirrorBuffers extends MultiBufferSource.BufferSource {
        MirrorBuffers() {
            super(new BufferBuilder(256), glintBuffers());
        }

        /**
         * Every requested type is mapped the same way as the keys, so callers never need to know
         * about the mirror types.
         */
        @Override
        public VertexConsumer m_6299_(final RenderType type) {
            return super.m_6299_(TCRenderTypes.researchMirrorItem(type));
        }
    }

    public static void draw(
        final GuiGraphics graphics,
        final ItemStack stack,
        final int x,
        final int y
    ) {
        // Cloned so the values restored in finally are the ones read before the draw.
        final var color = RenderSystem.getShaderColor().clone();
        if (color[3] >= 1.0F) {
            graphics.m_280480_(stack, x, y);
            return;
        }
        graphics.m_280262_();
        final var mirror = new GuiGraphics(net.minecraft.client.Minecraft.m_91087_(), BUFFERS);
        // Both matrices of the caller's transform are copied so the item lands at the same place
        // and scale.
        mirror.m_280168_().m_85850_().m_252922_().set(
            graphics.m_280168_().m_85850_().m_252922_()
        );
        mirror.m_280168_().m_85850_().m_252943_().set(
            graphics.m_280168_().m_85850_().m_252943_()
        );
        try {
            mirror.m_280246_(color[0], color[1], color[2], color[3]);
            mirror.m_280480_(stack, x, y);
        } finally {
            mirror.m_280262_();
            // Puts the snapshot colour back on the caller once the mirror draw ends.
            graphics.m_280246_(color[0], color[1], color[2], color[3]);
        }
    }
}
