/*
 * Small light block with no collision that gives light level 15 in every state. Its only override
 * gives it a centred cube as its outline shape.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Nitor, TC4's everburning flame: a small floating light of full brightness that nothing bumps
 * into. It is in thaumcraft:crucible_heat, so a crucible or thaumatorium stands heated over it.
 */
public class NitorBlock extends Block {
    /**
     * The coordinates are in sixteenths of a block, 5 to 11 on each axis, so the cube is 6 pixels
     * wide and centred.
     */
    private static final VoxelShape SHAPE = m_49796_(5, 5, 5, 11, 11, 11);

    public NitorBlock() { super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60953_(state -> 15)); }

    /** Only the flame itself can be aimed at. */
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }
}
