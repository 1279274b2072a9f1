// Stand-in for Forge's ItemHandlerHelper (host): moving stacks into item handlers.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
    private ItemHandlerHelper() {}

    /**
     * Tops up the slots already holding the same item first, then fills the others in order;
     * returns what did not fit (nothing changes when simulated).
     */
    public static ItemStack insertItemStacked(IItemHandler handler, ItemStack stack, boolean simulate) {
        if (handler == null || stack.m_41619_()) return stack;
        ItemStack left = stack;
        for (int slot = 0; slot < handler.getSlots() && !left.m_41619_(); slot++) {
            ItemStack present = handler.getStackInSlot(slot);
            if (!present.m_41619_() && ItemStack.m_150942_(present, left)) left = handler.insertItem(slot, left, simulate);
        }
        for (int slot = 0; slot < handler.getSlots() && !left.m_41619_(); slot++)
            if (handler.getStackInSlot(slot).m_41619_()) left = handler.insertItem(slot, left, simulate);
        return left;
    }
}
