// Stand-in for Minecraft's BlockColors (host): the tint of blocks that have a colour handler.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final java.util.Map<net.minecraft.world.level.block.Block, BlockColor> handlers = new java.util.HashMap<>();

    /** register: one handler for each of the blocks. */
    public void m_92589_(BlockColor color, net.minecraft.world.level.block.Block... blocks) { for (var block : blocks) handlers.put(block, color); }

    /** getColor: the block's handler's tint, or -1, the game's answer for a block without one. */
    public int m_92577_(BlockState state, BlockGetter level, BlockPos pos, int tintIndex) {
        BlockColor color = handlers.get(state.m_60734_());
        return color == null ? -1 : color.m_92566_(state, level, pos, tintIndex);
    }
}
