// Stand-in for Forge's SlotItemHandler (host): a menu slot that views one slot of an item handler.
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** The slot's container is an empty one: every read and write goes to the handler, which tells its owner itself. */
public class SlotItemHandler extends Slot {
    private final IItemHandler itemHandler;
    private final int index;

    public SlotItemHandler(IItemHandler itemHandler, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.itemHandler = itemHandler;
        this.index = index;
    }

    @Override public boolean mayPlace(ItemStack stack) { return !stack.m_41619_() && itemHandler.isItemValid(index, stack); }
    /** A stack may be picked up when the handler would give some of it. */
    @Override public boolean mayPickup(Player player) { return !itemHandler.extractItem(index, 1, true).m_41619_(); }
    @Override public ItemStack getItem() { return itemHandler.getStackInSlot(index); }

    @Override public void set(ItemStack stack) {
        ((IItemHandlerModifiable) itemHandler).setStackInSlot(index, stack);
        setChanged();
    }

    @Override public void setChanged() {}
    @Override public int getMaxStackSize() { return itemHandler.getSlotLimit(index); }
    /**
     * Forge works out this size by simulating an insert of a full stack into the emptied slot.
     * This stub just takes the smaller of the slot limit and the stack's own maximum.
     */
    @Override public int getMaxStackSize(ItemStack stack) { return Math.min(itemHandler.getSlotLimit(index), stack.m_41741_()); }
    @Override public ItemStack remove(int amount) { return itemHandler.extractItem(index, amount, false); }
}
