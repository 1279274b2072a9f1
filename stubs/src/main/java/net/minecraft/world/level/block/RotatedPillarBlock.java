// Stand-in for Minecraft's RotatedPillarBlock (host): a pillar (log, wood) lying along one axis, upright by default.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class RotatedPillarBlock extends Block {
    public static final EnumProperty<Direction.Axis> f_55923_ = BlockStateProperties.f_61365_; // AXIS
    public static final EnumProperty<Direction.Axis> AXIS = f_55923_;

    public RotatedPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // No override here turns the pillar to the clicked face's axis on placement, as
        // Minecraft's pillar does.
        m_49959_(new BlockState(this, Map.of(f_55923_, Direction.Axis.Y)));
    }
}
