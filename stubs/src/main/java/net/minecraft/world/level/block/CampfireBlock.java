// Stand-in for Minecraft's CampfireBlock (host): campfires (Blocks.f_50684_, the soul campfire), lit when placed.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_; // LIT

    /**
     * Lit is its only state here; the game's campfire also has facing, signal fire and
     * waterlogged.
     */
    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(new BlockState(this, Map.of(f_51227_, true)));
    }
}
