// Stand-in for Minecraft's OverlayTexture (host): the packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt flash and no white flash: u 0, v 10. */
    public static final int f_118083_ = 10 << 16; // NO_OVERLAY
}
