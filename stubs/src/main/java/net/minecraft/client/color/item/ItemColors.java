// Stand-in for Minecraft's ItemColors (host): the tint of items that have a colour handler.
package net.minecraft.client.color.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemColors {
    private final Map<Item, ItemColor> handlers = new HashMap<>();

    /** register: one handler for each of the items. */
    public void m_92689_(ItemColor color, ItemLike... items) { for (ItemLike item : items) handlers.put(item.m_5456_(), color); }

    /** getColor: the item's handler's tint, or -1 for an item without one. */
    public int m_92676_(ItemStack stack, int tintIndex) {
        ItemColor color = handlers.get(stack.m_41720_());
        return color == null ? -1 : color.m_92671_(stack, tintIndex);
    }
}
