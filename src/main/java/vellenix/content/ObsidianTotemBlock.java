/*
 * Plain block class for totem segments. isTotem tests a state by its block's class, so instances
 * of any subclass also count as totems.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A carved obsidian totem segment; hilltop stones stack them into columns. */
public class ObsidianTotemBlock extends Block {
    public ObsidianTotemBlock() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    public static boolean isTotem(BlockState state) {
        return state.m_60734_() instanceof ObsidianTotemBlock;
    }
}
