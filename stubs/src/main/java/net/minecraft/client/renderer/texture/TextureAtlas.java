// Stand-in for Minecraft's TextureAtlas (host): only the block atlas's location, as the mod names it.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png"); // LOCATION_BLOCKS
}
