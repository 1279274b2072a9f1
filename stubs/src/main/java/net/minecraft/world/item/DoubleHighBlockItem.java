// Stand-in for Minecraft's DoubleHighBlockItem (host): the item of a two-block-tall block (a door).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class DoubleHighBlockItem extends BlockItem {
    public DoubleHighBlockItem(Block block, Properties properties) { super(block, properties); }
}
