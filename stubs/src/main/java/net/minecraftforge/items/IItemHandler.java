// Stand-in for Forge's IItemHandler (host): slots items are put into and taken from.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();
    ItemStack getStackInSlot(int slot);
    /** Returns what did not fit; with simulate set nothing changes. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
    /** Returns what was (or, simulated, would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
    int getSlotLimit(int slot);
    boolean isItemValid(int slot, ItemStack stack);
}
