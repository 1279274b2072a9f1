/*
 * Declares the invisible barrier block, and also holds the tag key for the legacy solid cosmetic
 * blocks, whose membership comes from data rather than code.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The unseen wall a paving stone of warding raises above itself. */
public class WardingBarrierBlock extends Block {
    /** The blocks that were TC4's solid cosmetic blocks (blockCosmeticSolid). */
    public static final TagKey<Block> LEGACY_COSMETIC = BlockTags.create(ResourceLocation.parse("thaumcraft:legacy_cosmetic_solid"));

    public WardingBarrierBlock() { super(BlockBehaviour.Properties.m_284310_().m_60955_().m_222994_().m_60913_(-1.0F, 3600000.0F)); }
}
