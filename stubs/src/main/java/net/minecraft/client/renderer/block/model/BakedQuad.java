// Stand-in for Minecraft's BakedQuad (host): one textured face of a baked model, as packed vertex ints.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    private final int[] vertices;
    private final int tintIndex;
    private final Direction direction;
    private final net.minecraft.client.renderer.texture.TextureAtlasSprite sprite;

    /** Forge's form: with the sprite the face shows, and whether it is shaded and ambient-occluded. */
    public BakedQuad(int[] vertices, int tintIndex, Direction direction, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, boolean shade, boolean hasAmbientOcclusion) {
        // shade and hasAmbientOcclusion are dropped here; the game keeps them for isShade and
        // hasAmbientOcclusion.
        this.vertices = vertices;
        this.tintIndex = tintIndex;
        this.direction = direction;
        this.sprite = sprite;
    }

    public net.minecraft.client.renderer.texture.TextureAtlasSprite m_173410_() { return sprite; } // getSprite

    public int[] m_111303_() { return vertices; } // getVertices
    public boolean m_111304_() { return tintIndex != -1; } // isTinted
    public int m_111305_() { return tintIndex; } // getTintIndex
    public Direction m_111306_() { return direction; } // getDirection
}
