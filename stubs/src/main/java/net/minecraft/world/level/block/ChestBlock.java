// Stand-in for Minecraft's ChestBlock (host): a chest, alone or as one half of a double chest.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_; // FACING
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61394_; // TYPE

    public ChestBlock() {
        m_49959_(new BlockState(this, Map.of(f_51478_, Direction.NORTH, f_51479_, ChestType.SINGLE)));
    }

    /** Where the other half is: a left half has it clockwise of its facing, a right half the other way. */
    public static Direction m_51584_(BlockState state) { // getConnectedDirection
        Direction facing = state.m_61143_(f_51478_);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
    }

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83048_(1.0D / 16, 0.0D, 1.0D / 16, 15.0D / 16, 14.0D / 16, 15.0D / 16);
    }

    @Override public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos, BlockState state) { return new net.minecraft.world.level.block.entity.ChestBlockEntity(pos, state); } // newBlockEntity
}
