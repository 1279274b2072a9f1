// Stand-in for Minecraft's Container (host): a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_(); // getContainerSize
    ItemStack m_8020_(int slot); // getItem
    void m_6836_(int slot, ItemStack stack); // setItem
    void m_6596_(); // setChanged

    default int m_6893_() { return 64; } // getMaxStackSize
    default boolean m_7013_(int slot, ItemStack stack) { return true; } // canPlaceItem
}
