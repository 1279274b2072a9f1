/*
 * A block that creates a LevitatorBlockEntity and returns a ticker calling that entity's static
 * tick on every level, with no check of which side the level is on.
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

/** The arcane levitator, a wooden device that lifts what is in the column above it. */
public class LevitatorBlock extends Block implements EntityBlock {
    public LevitatorBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 3.0F)); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new LevitatorBlockEntity(pos, state); } // newBlockEntity

    /** The lift runs on clients too: a player's own client moves the player. */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        // The same ticker is returned whatever type is asked for; it checks the entity's class
        // itself, so an entity of another class is skipped instead of cast.
        return (tickLevel, pos, tickState, blockEntity) -> { if (blockEntity instanceof LevitatorBlockEntity levitator) LevitatorBlockEntity.tick(tickLevel, pos, levitator); };
    }
}
