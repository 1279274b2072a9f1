/*
 * A block with no behaviour of its own; its properties give every state a light level of 15.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The light an arcane lamp spreads: a block of full light that nothing collides with. It is not air,
 * so the lamp's section scan finds it again when the lamp clears its light.
 */
public class LampAirBlock extends Block {
    public LampAirBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60953_(state -> 15));
    }
}
