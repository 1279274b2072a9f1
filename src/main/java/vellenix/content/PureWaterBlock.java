/*
 * A plain block built with no collision box, so entities pass through it.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Purifying water: a player washing with sanity soap while standing in it loses more warp, and a
 * research table near it is offered aqua. A liquid stops no one.
 */
public class PureWaterBlock extends Block {
    public PureWaterBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60910_());
    }
}
