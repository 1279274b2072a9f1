/*
 * Declares the bellows block: every state carries a FACING direction, north by default, and each
 * block gets a BellowsBlockEntity that reports that direction so nearby devices can count bellows
 * aimed at them.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** Bellows blow into the block they face: a crucible, a furnace, or a buffer tube. */
public class BellowsBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public BellowsBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        // FACING must already be registered in m_7926_ for this default state to set it, which is
        // why the base constructor runs first.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * Without FACING added here, no state of this block could hold a facing and the constructor's
     * default would fail.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); } // createBlockStateDefinition

    /**
     * The entity stores nothing; it only answers facing() for BellowsBlockEntity.count.
     */
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new BellowsBlockEntity(pos, state); }
}
