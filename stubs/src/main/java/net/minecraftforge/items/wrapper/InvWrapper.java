// Stand-in for Forge's InvWrapper (host): a vanilla container seen as an item handler.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
    private final Container inventory;

    public InvWrapper(Container inventory) { this.inventory = inventory; }

    @Override public int getSlots() { return inventory.m_6643_(); }
    @Override public ItemStack getStackInSlot(int slot) { return inventory.m_8020_(slot); }
    @Override public int getSlotLimit(int slot) { return inventory.m_6893_(); }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return inventory.m_7013_(slot, stack); }

    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_() || !isItemValid(slot, stack)) return stack;
        ItemStack present = inventory.m_8020_(slot);
        if (!present.m_41619_() && !ItemStack.m_150942_(present, stack)) return stack;
        int limit = Math.min(getSlotLimit(slot), stack.m_41741_());
        int moved = Math.min(stack.m_41613_(), limit - present.m_41613_());
        if (moved <= 0) return stack;
        if (!simulate) {
            inventory.m_6836_(slot, stack.m_255036_(present.m_41613_() + moved));
            inventory.m_6596_();
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }

    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = inventory.m_8020_(slot);
        if (amount <= 0 || present.m_41619_()) return ItemStack.f_41583_;
        int moved = Math.min(amount, present.m_41613_());
        if (!simulate) {
            // Forge takes the items with the container's removeItem. This stub writes the
            // shortened stack with setItem instead, so none of a container's own removal code
            // runs.
            inventory.m_6836_(slot, moved == present.m_41613_() ? ItemStack.f_41583_ : present.m_255036_(present.m_41613_() - moved));
            inventory.m_6596_();
        }
        return present.m_255036_(moved);
    }
}
