// Stand-in for Minecraft's SimpleContainer (host): a container that is just a list of stacks.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) { items = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    /** Holds the given stacks themselves, one a slot. */
    public SimpleContainer(ItemStack... stacks) {
        items = NonNullList.m_122780_(stacks.length, ItemStack.f_41583_);
        for (int slot = 0; slot < stacks.length; slot++) items.set(slot, stacks[slot]);
    }

    @Override public int m_6643_() { return items.size(); } // getContainerSize
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; } // getItem
    @Override public void m_6836_(int slot, ItemStack stack) { // setItem: clamped to the container's limit
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        // setChanged does nothing in this stub, where the game's SimpleContainer calls every
        // listener added with addListener.
        m_6596_();
    }
    /** Nothing owns a plain container, so there is no one to tell. */
    @Override public void m_6596_() {} // setChanged
}
