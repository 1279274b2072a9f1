/*
 * Declares a plain block with default properties and no block entity; its effect on research
 * tables is handled in ResearchTableEnvironment.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A jar with a zombie's brain floating in it. A research table near one now and then draws an aspect from it (ResearchTableEnvironment). */
public class BrainJarBlock extends Block {
    public BrainJarBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }
}
