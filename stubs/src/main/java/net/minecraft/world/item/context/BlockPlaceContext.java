// Stand-in for Minecraft's BlockPlaceContext (host): who places which stack at which position.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Stands alone and drops the hand argument; the game's context extends UseOnContext, is built from
 * a hit result, and moves the position one block out when the clicked block cannot be replaced.
 */
public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack stack;
    private final BlockPos pos;

    /** Host side: a placement of the stack held in the hand, at the position the block goes to. */
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.stack = stack;
        this.pos = pos;
    }

    public Level m_43725_() { return level; } // getLevel
    public Player m_43723_() { return player; } // getPlayer
    public ItemStack m_43722_() { return stack; } // getItemInHand
    public BlockPos m_8083_() { return pos; } // getClickedPos
}
