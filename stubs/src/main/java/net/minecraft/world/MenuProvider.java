// Stand-in for Minecraft's MenuProvider (host): what a screen opened on a block shows and the menu it opens.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Providers name the members either way; each name forwards to the other, so a provider implements one of each. */
public interface MenuProvider {
    default Component m_5446_() { return getDisplayName(); } // getDisplayName
    default Component getDisplayName() { return m_5446_(); }
    default AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return createMenu(id, inventory, player); } // createMenu
    default AbstractContainerMenu createMenu(int id, Inventory inventory, Player player) { return m_7208_(id, inventory, player); }
}
