// Stand-in for Minecraft's Inventory (host): a player's 36 main slots, 4 armour slots and the offhand slot (40), in that order.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items: main slots, 0-8 the hotbar
    private final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_); // offhand
    /** The three lists in slot order: main 0-35, armour 36-39, offhand 40. */
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, f_35976_);
    public int f_35977_; // selected

    public int m_6643_() { return 41; } // getContainerSize

    public ItemStack m_8020_(int slot) { // getItem
        for (NonNullList<ItemStack> list : compartments) {
            if (slot >= 0 && slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) { // setItem
        int index = slot;
        for (NonNullList<ItemStack> list : compartments) {
            if (index >= 0 && index < list.size()) {
                list.set(index, stack);
                return;
            }
            index -= list.size();
        }
        throw new IndexOutOfBoundsException("Slot " + slot);
    }
}
