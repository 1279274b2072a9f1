// Stand-in for Minecraft's NetherWartBlock (host): nether wart on soul sand, growing through ages 0 to 3.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * It inherits BushBlock's dirt and farmland test, whereas the game's wart needs soul sand.
 */
public class NetherWartBlock extends BushBlock {
    public static final IntegerProperty f_54967_ = IntegerProperty.m_61631_("age", 0, 3); // AGE

    public NetherWartBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(new BlockState(this, Map.of(f_54967_, 0)));
    }
}
