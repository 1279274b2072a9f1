// Stand-in for Curios' ICurioItem (other mod): an item that acts while worn in a curio slot; Curios calls it, nothing here does.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Each tick the stack is worn; the default does nothing. */
    default void curioTick(SlotContext slotContext, ItemStack stack) {}
}
