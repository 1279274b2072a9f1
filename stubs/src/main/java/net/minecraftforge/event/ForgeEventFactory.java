// Stand-in for Forge's ForgeEventFactory (host): posts Forge's game events on the game bus.
package net.minecraftforge.event;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class ForgeEventFactory {
    private ForgeEventFactory() {}

    /**
     * onPlayerDestroyItem: the stack wore out in the player's hand (or, with no hand, in a crafting
     * grid). Forge posts PlayerDestroyItemEvent for it; nothing in this mod listens to that event.
     */
    public static void onPlayerDestroyItem(Player player, ItemStack stack, net.minecraft.world.InteractionHand hand) {}

    /** The player crafted the stack out of the container's contents. */
    public static void firePlayerCraftingEvent(Player player, ItemStack crafted, Container craftMatrix) {
        // The container is dropped here, unlike Forge, whose ItemCraftedEvent also carries it as
        // its inventory.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, crafted));
    }
}
