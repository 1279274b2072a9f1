/*
 * A belt curio that lowers the wearer's fall distance a little on every tick it is worn.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** The girdle of hovering, worn in the belt slot: it softens falls and makes harness fuel last longer (HoverFlight). */
public class HoverGirdleItem extends Item implements ICurioItem {
    public HoverGirdleItem() { super(new Properties().m_41487_(1).m_41497_(Rarity.RARE)); }

    /** Each tick worn, a third of a block comes off the fall; it may go below zero, as it always did. */
    @Override public void curioTick(SlotContext slotContext, ItemStack stack) {
        // At 20 ticks a second, 6.6 blocks of fall distance are taken off per second of wearing.
        slotContext.entity().f_19789_ -= 0.33F;
    }
}
