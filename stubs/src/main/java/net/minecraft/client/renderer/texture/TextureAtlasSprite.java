// Stand-in for Minecraft's TextureAtlasSprite (host): one texture's place on an atlas; nothing is drawn here.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
    // No atlas is stitched here, so each sprite fills an atlas of its own: its corners are 0 and 1.
    public float m_118409_() { return 0; } // getU0
    public float m_118410_() { return 1; } // getU1
    public float m_118411_() { return 0; } // getV0
    public float m_118412_() { return 1; } // getV1
    /** getU: a place across the sprite, in sixteenths, on the atlas. */
    public float m_118367_(double u) { return m_118409_() + (m_118410_() - m_118409_()) * (float) u / 16; }
    /** getV: a place down the sprite, in sixteenths, on the atlas. */
    public float m_118393_(double v) { return m_118411_() + (m_118412_() - m_118411_()) * (float) v / 16; }
}
