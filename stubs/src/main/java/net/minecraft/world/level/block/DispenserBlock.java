// Stand-in for Minecraft's DispenserBlock (host): a dispenser facing any way; no dispenser fires here, so the behaviours registered are not kept.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class DispenserBlock extends Block {
    public static final DirectionProperty f_52659_ = BlockStateProperties.f_61372_; // FACING

    public DispenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The game's dispenser also has a triggered state, which is absent here.
        m_49959_(new BlockState(this, Map.of(f_52659_, Direction.NORTH)));
    }

    public static void m_52672_(ItemLike item, DispenseItemBehavior behavior) {} // registerBehavior
}
