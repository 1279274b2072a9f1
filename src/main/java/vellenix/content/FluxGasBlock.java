/*
 * A gas block built on FiniteFluidBlock, which receives 8 as the quanta per block and -100 as the
 * density. All of its movement lives in the inherited flow(), which m_213898_ calls with the
 * server level, the position and the random source. m_6864_ always answers true, so any placement
 * context may replace it.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Flux gas: thinning flux goo gives it off (FluxGooBlock) and a failing infusion vents it. It is a
 * finite gas of 8 quanta a block, rising and spreading until a flux scrubber takes it.
 */
public class FluxGasBlock extends FiniteFluidBlock {
    /**
     * The property chain ends with PushReaction.DESTROY, so a piston breaks the gas block instead
     * of pushing it.
     */
    public FluxGasBlock() {
        // Negative density makes it a gas that rises.
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_().m_222994_().m_60977_()
                .m_278166_(PushReaction.DESTROY), 8, -100);
    }

    /** Blocks are built through it as through air. */
    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return true;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Nothing is kept here: how far the gas spreads and how its quanta split is decided by
        // FiniteFluidBlock.flow.
        flow(level, pos, random);
    }
}
