// Stand-in for Minecraft's DispenseItemBehavior (host): what a dispenser does with one item; returns what is left in its slot.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockSource;
import net.minecraft.world.item.ItemStack;

public interface DispenseItemBehavior {
    ItemStack m_6115_(BlockSource source, ItemStack stack); // dispense
}
