/*
 * Declares the reservoir block, which creates an EssentiaReservoirBlockEntity for each placement
 * and hands that entity's tick() to the game. A ticker is returned only for the reservoir entity
 * type registered in TCArcane; for any other type it is null, so nothing ticks.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The essentia reservoir; its block entity keeps the facing it trades through. */
public class EssentiaReservoirBlock extends Block implements EntityBlock {
    public EssentiaReservoirBlock() { super(BlockBehaviour.Properties.m_284310_()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EssentiaReservoirBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The lambda casts without a check and does not tell client from server itself.
        return type == TCArcane.ESSENTIA_RESERVOIR_ENTITY.get() ? (world, pos, blockState, reservoir) -> ((EssentiaReservoirBlockEntity) reservoir).tick() : null;
    }
}
