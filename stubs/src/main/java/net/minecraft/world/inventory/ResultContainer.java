// Stand-in for Minecraft's ResultContainer (host): the one-slot container behind a crafting result slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack result = ItemStack.f_41583_;

    @Override public int m_6643_() { return 1; } // getContainerSize
    @Override public ItemStack m_8020_(int slot) { return result; } // getItem
    @Override public void m_6836_(int slot, ItemStack stack) { result = stack; } // setItem
    /** Taking from the result takes the whole stack, whatever amount is asked for. */
    @Override public ItemStack m_7407_(int slot, int amount) { return m_8016_(slot); } // removeItem
    @Override public ItemStack m_8016_(int slot) { // removeItemNoUpdate
        ItemStack taken = result;
        result = ItemStack.f_41583_;
        return taken;
    }
    @Override public void m_6596_() {} // setChanged
}
