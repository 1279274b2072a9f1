// Stand-in for Minecraft's StackedContents (host): counts of the plain items on hand, which the recipe book plans crafts with.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class StackedContents {
    /**
     * The counts are only gathered; this stub gives no way to read them or to plan crafts with
     * them, unlike the game's StackedContents.
     */
    private final Map<Item, Integer> counts = new HashMap<>();

    /** accountStack: a plain stack (not worn, enchanted or renamed) adds its count to its item's. */
    public void m_36466_(ItemStack stack) {
        if (stack.m_41619_() || stack.m_41768_()) return;
        CompoundTag tag = stack.m_41783_();
        if (tag != null && (!tag.m_128437_("Enchantments", Tag.TAG_COMPOUND).isEmpty()
                || tag.m_128469_("display").m_128441_("Name"))) return;
        counts.merge(stack.m_41720_(), stack.m_41613_(), Integer::sum);
    }
}
