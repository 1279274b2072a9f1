// Stand-in for Forge's PlayerInteractEvent (host): a player using a hand on something in the world.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
    /** The level of the player, where the block is. */
    public Level getLevel() { return getEntity().m_9236_(); }

    /** Posted when a player right-clicks a block, on both sides; canceling stops the use. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }
    }
}
