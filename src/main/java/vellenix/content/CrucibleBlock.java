/*
 * Declares the crucible block: it creates a CrucibleBlockEntity for each placed crucible and hands
 * the game a ticker that calls that entity's tick, while the BELLOWS tag names the neighbouring
 * blocks that speed melting.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The crucible; its block entity melts what falls in. */
public class CrucibleBlock extends Block implements EntityBlock {
    /** Blocks beside a crucible that speed up its melting (thaumcraft:crucible_bellows). */
    public static final TagKey<Block> BELLOWS = BlockTags.create(new ResourceLocation("thaumcraft", "crucible_bellows"));

    public CrucibleBlock() { super(BlockBehaviour.Properties.m_284310_()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new CrucibleBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // A ticker is given only for the crucible's own entity type, which is what makes the cast
        // safe; any other type gets null and no ticker. The level is not checked, so the ticker is
        // returned on both sides.
        return type == TCArcane.CRUCIBLE_ENTITY.get() ? (world, pos, blockState, crucible) -> ((CrucibleBlockEntity) crucible).tick() : null;
    }
}
