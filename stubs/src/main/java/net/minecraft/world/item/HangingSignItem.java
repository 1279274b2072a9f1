// Stand-in for Minecraft's HangingSignItem (host): the one item of a ceiling hanging sign and its wall form.
package net.minecraft.world.item;

import java.util.Map;

import net.minecraft.world.level.block.Block;

public class HangingSignItem extends BlockItem {
    private final Block wallBlock;

    public HangingSignItem(Block hangingBlock, Block wallBlock, Properties properties) {
        super(hangingBlock, properties);
        this.wallBlock = wallBlock;
    }

    /** Both forms give this item back, as the game's item registry records. */
    @Override public void m_6192_(Map<Block, Item> blocks, Item item) { // registerBlocks
        super.m_6192_(blocks, item);
        blocks.put(wallBlock, item);
    }
}
