/*
 * Block of an aura node, built without collision. Its block entity holds the node and ticks on
 * both sides.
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

/** An aura node hanging in the air; nothing collides with it, so beams and line of sight pass through. */
public class AuraNodeBlock extends Block implements EntityBlock {
    public AuraNodeBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60910_());
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new AuraNodeBlockEntity(pos, state); } // newBlockEntity

    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        // Ticks on the client and server alike; AuraNodeBlockEntity.tick splits the work by side
        // itself.
        return (tickLevel, pos, tickState, blockEntity) -> { if (blockEntity instanceof AuraNodeBlockEntity node) node.tick(); };
    }
}
