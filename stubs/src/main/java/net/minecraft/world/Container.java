// Stand-in for Minecraft's Container (host): a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** A class names either this or getContainerSize; each forwards to the other. */
    default int m_6643_() { return getContainerSize(); } // getContainerSize
    /** A class names either this or getItem; each forwards to the other. */
    default ItemStack m_8020_(int slot) { return getItem(slot); } // getItem
    void m_6836_(int slot, ItemStack stack); // setItem
    void m_6596_(); // setChanged

    default int m_6893_() { return 64; } // getMaxStackSize
    default boolean m_7013_(int slot, ItemStack stack) { return true; } // canPlaceItem

    /** isEmpty: no slot holds anything. */
    default boolean m_7983_() {
        for (int slot = 0; slot < m_6643_(); slot++) if (!m_8020_(slot).m_41619_()) return false;
        return true;
    }

    // Official names some of the mod's files use.
    default int getContainerSize() { return m_6643_(); }
    default ItemStack getItem(int slot) { return m_8020_(slot); }
}
