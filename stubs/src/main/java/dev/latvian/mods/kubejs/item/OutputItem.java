// Stand-in for KubeJS's OutputItem (host): a recipe output stack.
package dev.latvian.mods.kubejs.item;

import net.minecraft.world.item.ItemStack;

public class OutputItem {
    public static final OutputItem EMPTY = new OutputItem(ItemStack.f_41583_);

    public final ItemStack item;

    private OutputItem(ItemStack item) {
        this.item = item;
    }

    public static OutputItem of(ItemStack item) {
        return item.m_41619_() ? EMPTY : new OutputItem(item);
    }

    public boolean isEmpty() {
        return item.m_41619_();
    }

    @Override
    public String toString() {
        return item.toString();
    }
}
