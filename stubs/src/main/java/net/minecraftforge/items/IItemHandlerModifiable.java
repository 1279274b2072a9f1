// Stand-in for Forge's IItemHandlerModifiable (host): an item handler whose slots can also be set outright, as a menu slot does.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
