// Stand-in for Forge's SidedInvWrapper (host): the slots of a worldly container reachable from one face.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class SidedInvWrapper implements IItemHandler {
    private final WorldlyContainer inventory;
    private final Direction side;
    private final InvWrapper whole;

    public SidedInvWrapper(WorldlyContainer inventory, Direction side) {
        this.inventory = inventory;
        this.side = side;
        this.whole = new InvWrapper(inventory);
    }

    /**
     * Forge maps an index past the face's slots to -1 and then gives an empty stack or refuses the
     * move. In this stub such an index throws ArrayIndexOutOfBoundsException.
     */
    private int slot(int index) { return inventory.m_7071_(side)[index]; }

    @Override public int getSlots() { return inventory.m_7071_(side).length; }
    @Override public ItemStack getStackInSlot(int index) { return inventory.m_8020_(slot(index)); }
    @Override public int getSlotLimit(int index) { return inventory.m_6893_(); }
    @Override public boolean isItemValid(int index, ItemStack stack) { return inventory.m_7155_(slot(index), stack, side) && inventory.m_7013_(slot(index), stack); }

    @Override public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        return inventory.m_7155_(slot(index), stack, side) ? whole.insertItem(slot(index), stack, simulate) : stack;
    }

    @Override public ItemStack extractItem(int index, int amount, boolean simulate) {
        ItemStack present = inventory.m_8020_(slot(index));
        return inventory.m_7157_(slot(index), present, side) ? whole.extractItem(slot(index), amount, simulate) : ItemStack.f_41583_;
    }
}
