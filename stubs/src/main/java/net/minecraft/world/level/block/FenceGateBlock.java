// Stand-in for Minecraft's FenceGateBlock (host): a gate, open or closed; a closed gate is a fence and a half tall.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends Block {
    /** The wood type gives the gate's sounds, and there is no sound here. */
    public FenceGateBlock(BlockBehaviour.Properties properties, WoodType type) {
        super(properties);
        m_49959_(new BlockState(this, Map.of(BlockStateProperties.f_61374_, Direction.NORTH, BlockStateProperties.f_61446_, false)));
    }

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Closed, it fills the whole cell to 1.5 high; the game's closed gate is a bar four pixels
        // thick at that height, turned with its facing.
        return state.m_61143_(BlockStateProperties.f_61446_) ? Shapes.m_83040_() : Shapes.m_83048_(0.0D, 0.0D, 0.0D, 1.0D, 1.5D, 1.0D);
    }
}
