// Stand-in for Minecraft's ModelManager (host): the baked models by location; the model bakery does not run here, so every location gives the empty model.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private static final BakedModel MISSING = (state, side, random, data, type) -> List.of();

    /** Forge: the model baked for the location, or the missing model. */
    public BakedModel getModel(ResourceLocation location) { return MISSING; }
}
