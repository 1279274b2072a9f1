// Stand-in for Minecraft's DoorBlock (host): a door, open or closed; a closed door blocks, an open one does not.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    /** The set gives the door's sounds, and there is no sound here. */
    public DoorBlock(BlockBehaviour.Properties properties, BlockSetType type) {
        super(properties);
        m_49959_(new BlockState(this, Map.of(BlockStateProperties.f_61374_, Direction.NORTH, BlockStateProperties.f_61446_, false)));
    }

    /** Every set made here is wooden, so every door opens by hand. */
    public static boolean m_52817_(BlockState state) { return state.m_60734_() instanceof DoorBlock; } // isWoodenDoor

    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Open is no shape and closed a full cube here; the game's door is a thin slab on one side
        // whether open or closed.
        return state.m_61143_(BlockStateProperties.f_61446_) ? Shapes.m_83040_() : Shapes.m_83144_();
    }
}
