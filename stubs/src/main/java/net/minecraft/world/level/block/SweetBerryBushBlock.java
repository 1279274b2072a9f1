// Stand-in for Minecraft's SweetBerryBushBlock (host): a berry bush growing through ages 0 to 3.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Adds no growth, picking or thorn damage, unlike Minecraft's berry bush.
 */
public class SweetBerryBushBlock extends BushBlock {
    public static final IntegerProperty f_57244_ = IntegerProperty.m_61631_("age", 0, 3); // AGE

    public SweetBerryBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(new BlockState(this, Map.of(f_57244_, 0)));
    }
}
