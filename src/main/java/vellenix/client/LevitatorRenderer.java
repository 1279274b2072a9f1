/*
 * Draws a thin glowing shell just inside a block: the renderer passes its entity to a static
 * routine that emits one textured, tinted quad per exposed face. The routine skips one chosen face
 * and every face whose neighbour occludes, insets each quad 0.01 from the block edge, and tints
 * one chosen face differently from the rest. Being public and static, the routine can be called by
 * other renderers with their own faces, colours and brightness.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

import vellenix.content.LevitatorBlockEntity;

public class LevitatorRenderer implements BlockEntityRenderer<LevitatorBlockEntity> {
    public LevitatorRenderer(BlockEntityRendererProvider.Context context) {
    }
    @Override
    public void m_6922_(LevitatorBlockEntity entity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // When not powered, the supplied light is ignored and a fixed brightness of 180 is used.
        // The DOWN face is never drawn, UP gets 0xA000 and the other faces get 0xDD11FF.
        renderGlow(entity, pose, buffers, overlay, entity.powered() ? light : 180, Direction.DOWN, Direction.UP, 0xA000, 0xDD11FF);
    }

    /**
     * hiddenFace is skipped outright, front picks frontColor over sideColor, and brightness
     * becomes the packed light of every vertex.
     */
    public static void renderGlow(BlockEntity entity, PoseStack pose, MultiBufferSource buffers,
                                   int overlay, int brightness, Direction hiddenFace, Direction front, int frontColor, int sideColor) {
        // The neighbour lookup below goes through this same call, so a null result means nothing
        // is drawn.
        if (entity.m_58904_() == null) return;
        // The sprite and the render type use the same atlas location, so the sprite's u/v bounds
        // used below index the bound texture.
        var sprite = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_).apply(ResourceLocation.parse("thaumcraft:block/animatedglow"));
        var out = buffers.m_6299_(RenderType.m_110458_(InventoryMenu.f_39692_));
        var frame = pose.m_85850_();
        for (Direction face : Direction.values()) {
            if (face == hiddenFace) continue;
            BlockPos neighbor = entity.m_58899_().m_121945_(face);
            // Only faces next to a non-occluding neighbour glow
            if (entity.m_58904_().m_8055_(neighbor).m_60804_(entity.m_58904_(), neighbor)) continue;
            // Each quad sits at 0.01 or 0.99 on its own axis, just inside the block surface.
            // Corner order decides which sprite corner each vertex gets through i below, and
            // default covers WEST, the one remaining direction.
            float[][] corners = switch (face) {
                case UP -> new float[][]{{0, .99f, 0}, {0, .99f, 1}, {1, .99f, 1}, {1, .99f, 0}};
                case DOWN -> new float[][]{{0, .01f, 1}, {0, .01f, 0}, {1, .01f, 0}, {1, .01f, 1}};
                case NORTH -> new float[][]{{1, 0, .01f}, {0, 0, .01f}, {0, 1, .01f}, {1, 1, .01f}};
                case SOUTH -> new float[][]{{0, 0, .99f}, {1, 0, .99f}, {1, 1, .99f}, {0, 1, .99f}};
                case EAST -> new float[][]{{.99f, 0, 1}, {.99f, 0, 0}, {.99f, 1, 0}, {.99f, 1, 1}};
                default -> new float[][]{{.01f, 0, 0}, {.01f, 0, 1}, {.01f, 1, 1}, {.01f, 1, 0}};
            };
            // Channels are unpacked from 0xRRGGBB: 0xDD11FF gives red 221, green 17, blue 255, and
            // 0xA000 gives 0, 160, 0. Alpha is always 255.
            int tint = face == front ? frontColor : sideColor;
            // Vertices 0 and 3 take one u bound of the sprite and vertices 1 and 2 take the other.
            // Vertices 0 and 1 take one v bound and 2 and 3 take the other, so the quad maps onto
            // the whole sprite. The normal is the face direction passed through the pose's normal
            // matrix.
            for (int i = 0; i < 4; i++)
                out.m_252986_(frame.m_252922_(), corners[i][0], corners[i][1], corners[i][2])
                    .m_6122_(tint >> 16 & 255, tint >> 8 & 255, tint & 255, 255)
                    .m_7421_(i == 0 || i == 3 ? sprite.m_118409_() : sprite.m_118410_(), i < 2 ? sprite.m_118412_() : sprite.m_118411_())
                    .m_86008_(overlay).m_85969_(brightness)
                    .m_252939_(frame.m_252943_(), face.m_122429_(), face.m_122430_(), face.m_122431_()).m_5752_();
        }
    }
}
