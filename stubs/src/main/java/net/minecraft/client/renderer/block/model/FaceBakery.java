// Stand-in for Minecraft's FaceBakery (host): bakes one face of an unturned model box into a quad: four vertices of 8 ints (position, colour, uv on the sprite, light, normal).
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public class FaceBakery {
    /** bakeQuad: the face of the box from..to (sixteenths) on that side. */
    public BakedQuad m_111600_(Vector3f from, Vector3f to, BlockElementFace face, TextureAtlasSprite sprite, Direction direction,
            ModelState transform, BlockElementRotation rotation, boolean shade, ResourceLocation modelLocation) {
        float x0 = from.x() / 16, y0 = from.y() / 16, z0 = from.z() / 16, x1 = to.x() / 16, y1 = to.y() / 16, z1 = to.z() / 16;
        // Corners counter-clockwise as seen from outside, starting at the texture's top left.
        float[][] corners = switch (direction) {
            case DOWN -> new float[][] {{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
            case UP -> new float[][] {{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
            case NORTH -> new float[][] {{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
            case SOUTH -> new float[][] {{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
            case WEST -> new float[][] {{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
            case EAST -> new float[][] {{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
        };
        float[] uv = face.f_111357_.f_111387_;
        int normal = (direction.m_122429_() * 127 & 0xFF) | (direction.m_122430_() * 127 & 0xFF) << 8 | (direction.m_122431_() * 127 & 0xFF) << 16;
        int[] data = new int[32];
        for (int i = 0; i < 4; i++) {
            int at = i * 8;
            data[at] = Float.floatToRawIntBits(corners[i][0]);
            data[at + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[at + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[at + 3] = -1;
            data[at + 4] = Float.floatToRawIntBits(sprite.m_118367_(i < 2 ? uv[0] : uv[2]));
            data[at + 5] = Float.floatToRawIntBits(sprite.m_118393_(i == 0 || i == 3 ? uv[1] : uv[3]));
            data[at + 7] = normal;
        }
        return new BakedQuad(data, face.f_111355_, direction, sprite, shade, true);
    }
}
