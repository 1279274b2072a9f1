/*
 * Leaves block for greatwood and silverwood trees, built from fresh properties with occlusion
 * turned off so blocks behind it still render.
 */
package vellenix.content;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Greatwood and silverwood leaves; tree code treats them as free space it may grow through. */
public class MagicalLeavesBlock extends LeavesBlock {
    public MagicalLeavesBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60955_());
    }
}
