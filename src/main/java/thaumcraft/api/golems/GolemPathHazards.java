/*
 * Answers whether a block state belongs to one fixed block tag, so data packs decide which blocks
 * golem pathing avoids by editing that tag.
 */
package thaumcraft.api.golems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Blocks golems never path through or stand on: the thaumcraft:golem_path_hazards block tag. */
public final class GolemPathHazards {
    private static final TagKey<Block> TAG = BlockTags.create(new ResourceLocation("thaumcraft", "golem_path_hazards"));

    private GolemPathHazards() {}

    public static boolean contains(BlockState state) {
        return state.m_204336_(TAG);
    }
}
