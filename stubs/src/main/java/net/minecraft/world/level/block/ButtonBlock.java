// Stand-in for Minecraft's ButtonBlock (host): a button of a block set; nothing presses it here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * The set, press time and arrow flag are dropped here, while the game's button keeps them.
 */
public class ButtonBlock extends Block {
    /** The set gives the sounds; how long it stays pressed and whether arrows press it matter only once something presses it. */
    public ButtonBlock(BlockBehaviour.Properties properties, BlockSetType type, int ticksToStayPressed, boolean arrowsCanPress) { super(properties); }
}
