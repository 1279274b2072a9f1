/*
 * An item whose use duration is a fixed tick count given at construction, the same for every
 * stack.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Food that takes its own number of ticks to eat, as the old foods set it. */
public class LegacyFoodItem extends Item {
    private final int useTicks;

    public LegacyFoodItem(Item.Properties properties, int useTicks) {
        super(properties);
        this.useTicks = useTicks;
    }

    @Override public int m_8105_(ItemStack stack) { return useTicks; } // getUseDuration
}
