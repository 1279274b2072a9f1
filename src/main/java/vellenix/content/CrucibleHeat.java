/*
 * Decides whether a block state heats a crucible by testing it against one block tag, so data, not
 * code, sets which blocks count.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** What heats a crucible or a thaumatorium from below: the blocks of the tag thaumcraft:crucible_heat. */
public final class CrucibleHeat {
    public static final TagKey<Block> SOURCES = BlockTags.create(new ResourceLocation("thaumcraft", "crucible_heat"));

    private CrucibleHeat() {}

    public static boolean heated(BlockState state) { return state.m_204336_(SOURCES); }
}
