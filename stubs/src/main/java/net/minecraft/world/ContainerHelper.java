// Stand-in for Minecraft's ContainerHelper (host): the stack-list work shared by containers.
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {}

    /** removeItem: splits up to amount off the slot's stack, which stays in the list with the rest. */
    public static ItemStack m_18969_(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack stack = items.get(slot);
        ItemStack taken = stack.m_255036_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        return taken;
    }
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) { return m_18969_(items, slot, amount); }

    /** takeItem: the whole stack leaves its slot. */
    public static ItemStack m_18966_(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.f_41583_;
        return items.set(slot, ItemStack.f_41583_);
    }
    public static ItemStack takeItem(List<ItemStack> items, int slot) { return m_18966_(items, slot); }

    /** saveAllItems: the non-empty stacks under "Items", each with its "Slot" byte. */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).m_41619_()) continue;
            CompoundTag entry = new CompoundTag();
            entry.m_128344_("Slot", (byte) slot);
            items.get(slot).m_41739_(entry);
            list.add(entry);
        }
        tag.m_128365_("Items", list);
        return tag;
    }
    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items) { return m_18973_(tag, items); }

    /** loadAllItems: puts each saved stack back at its slot; slots the tag does not name keep what they hold. */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.m_128728_(index);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }
    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items) { m_18980_(tag, items); }
}
