// Stand-in for Minecraft's BakedModel (host): a block model's quads, with Forge's model-data form of getQuads.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** The quads facing the side, or those facing none when side is null. */
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType);

    /** getTransforms: how the model is placed in each display context; no model here carries any. */
    default ItemTransforms m_7442_() { return ItemTransforms.f_111786_; }
}
