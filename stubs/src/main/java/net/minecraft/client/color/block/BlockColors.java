// Stand-in for Minecraft's BlockColors (host): the tint of blocks that have a colour handler; none are registered here.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    /** getColor: -1, the game's answer for a block without a colour handler. */
    public int m_92577_(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) { return -1; }
}
