/*
 * Registers the infusion matrix as a block with a block entity. Each placed block gets an
 * InfusionMatrixBlockEntity, and the game receives a ticker that forwards every tick to that
 * entity's tick method.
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

/** The infusion matrix; its block entity runs the infusion on the server. */
public class InfusionMatrixBlock extends Block implements EntityBlock {
    public InfusionMatrixBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 15.0F).m_60999_()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new InfusionMatrixBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker is returned when the level's f_46443_ flag is set or when the type is not the
        // matrix entity type, so the cast in the lambda only ever meets a matrix.
        return level.f_46443_ || type != TCArcane.INFUSION_MATRIX_ENTITY.get() ? null
                : (world, pos, blockState, matrix) -> ((InfusionMatrixBlockEntity) matrix).tick();
    }
}
