/*
 * Block whose only state is FACING. It stores which way it points and nothing else; whether the
 * matrix counts for a thaumatorium depends on FACING pointing back at the machine.
 */
package vellenix.content;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * A matrix fitted beside a thaumatorium: the mnemonic one lets it remember two more recipes, the
 * chaos one makes it pick its recipe from what it holds. It counts only while FACING points back
 * at the machine.
 */
public class MnemonicMatrixBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public MnemonicMatrixBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        // NORTH is the default state, so until the state changes the matrix counts only for a
        // machine on its north side.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); } // createBlockStateDefinition
}
