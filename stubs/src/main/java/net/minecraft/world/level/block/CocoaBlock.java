// Stand-in for Minecraft's CocoaBlock (host): a cocoa pod on the side of a log it faces, growing through ages 0 to 2.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Declares no growth and no bone meal handling, which the game's cocoa pod has.
 */
public class CocoaBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_; // FACING (towards the log)
    public static final IntegerProperty f_51736_ = IntegerProperty.m_61631_("age", 0, 2); // AGE

    public CocoaBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60910_());
        m_49959_(new BlockState(this, Map.of(f_54117_, Direction.NORTH, f_51736_, 0)));
    }
}
