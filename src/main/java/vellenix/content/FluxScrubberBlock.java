/*
 * A block with one DirectionProperty, FACING, that defaults to UP and is backed by a
 * FluxScrubberBlockEntity that does the work. The block declares FACING in its state definition
 * and creates the entity for each placed block. It also hands the game a ticker that calls the
 * entity's tick(), but only when the requested type is TCArcane.FLUX_SCRUBBER_ENTITY.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** The flux scrubber; FACING is the side it gives its essentia through. */
public class FluxScrubberBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public FluxScrubberBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        // Needs FACING to be registered already; the block's state definition, which m_7926_
        // fills, is built inside the super constructor before this line runs.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new FluxScrubberBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The cast holds because only entities of the FLUX_SCRUBBER_ENTITY type get this ticker;
        // every other type gets null, so no ticker is installed.
        return type == TCArcane.FLUX_SCRUBBER_ENTITY.get() ? (world, pos, blockState, scrubber) -> ((FluxScrubberBlockEntity) scrubber).tick() : null;
    }
}
