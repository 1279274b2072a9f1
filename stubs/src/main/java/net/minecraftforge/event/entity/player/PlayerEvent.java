// Stand-in for Forge's PlayerEvent (host): events about one player.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class PlayerEvent extends Event {
    private final Player player;

    public PlayerEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }

    /** Posted once the player has joined the server. */
    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    /** Posted when the player leaves the server. */
    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    /** Posted after the player moved to another dimension. */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) { super(player); }
    }

    /** Posted when the player takes a crafted stack out of a result slot (crafting grid or a mod's). */
    public static class ItemCraftedEvent extends PlayerEvent {
        private final ItemStack crafting;

        public ItemCraftedEvent(Player player, ItemStack crafted) {
            super(player);
            this.crafting = crafted;
        }

        public ItemStack getCrafting() { return crafting; }
    }

    /** Posted when the speed the player breaks a block at is worked out; listeners may change it. */
    @Cancelable
    public static class BreakSpeed extends PlayerEvent {
        private final float originalSpeed;
        private float newSpeed;

        /** The state and position (null without a block in the world) are what is being broken; nothing here reads them. */
        public BreakSpeed(Player player, BlockState state, float original, BlockPos pos) {
            super(player);
            this.originalSpeed = original;
            this.newSpeed = original;
        }

        public float getOriginalSpeed() { return originalSpeed; }
        public float getNewSpeed() { return newSpeed; }
        public void setNewSpeed(float speed) { newSpeed = speed; }
    }
}
