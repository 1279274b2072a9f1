// Stand-in for Forge's ItemStackHandler (host): a fixed number of item slots kept in a list, as an item handler.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandlerModifiable {
    protected NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) { stacks = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    @Override public int getSlots() { return stacks.size(); }
    @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
    @Override public int getSlotLimit(int slot) { return 64; }
    @Override public boolean isItemValid(int slot, ItemStack stack) { return true; }

    /** Puts the stack in the slot as it is, whether or not the slot would accept it. */
    @Override public void setStackInSlot(int slot, ItemStack stack) {
        // An out-of-range slot fails with the list's own exception; Forge's ItemStackHandler
        // checks the index first and throws a RuntimeException naming the slot.
        stacks.set(slot, stack);
        onContentsChanged(slot);
    }

    /** Tops up an empty slot or one holding the same item and tag, up to the slot's and the item's limit. */
    @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) return ItemStack.f_41583_;
        if (!isItemValid(slot, stack)) return stack;
        ItemStack present = stacks.get(slot);
        if (!present.m_41619_() && !ItemStack.m_150942_(present, stack)) return stack;
        int room = Math.min(getSlotLimit(slot), stack.m_41741_()) - present.m_41613_();
        if (room <= 0) return stack;
        int moved = Math.min(room, stack.m_41613_());
        if (!simulate) {
            stacks.set(slot, stack.m_255036_(present.m_41613_() + moved));
            onContentsChanged(slot);
        }
        return moved == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - moved);
    }

    /** Takes at most one stack's worth. */
    @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = stacks.get(slot);
        if (amount <= 0 || present.m_41619_()) return ItemStack.f_41583_;
        int moved = Math.min(Math.min(amount, present.m_41741_()), present.m_41613_());
        if (!simulate) {
            stacks.set(slot, moved == present.m_41613_() ? ItemStack.f_41583_ : present.m_255036_(present.m_41613_() - moved));
            onContentsChanged(slot);
        }
        return present.m_255036_(moved);
    }

    /** Called after a slot's contents changed; a subclass saves or syncs here. */
    protected void onContentsChanged(int slot) {}
}
