// Stand-in for Minecraft's Inventory (host): a player's 36 main slots, 4 armour slots and the offhand slot (40), in that order.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** Main slots 0-35 (0-8 the hotbar), armour 36-39, offhand 40. */
    private final ItemStack[] slots = new ItemStack[41];
    public int f_35977_; // selected

    public Inventory() { Arrays.fill(slots, ItemStack.f_41583_); }

    public int m_6643_() { return slots.length; } // getContainerSize
    public ItemStack m_8020_(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.f_41583_; } // getItem
    public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; } // setItem
}
