/*
 * Marks the sinister stone item and reads the legacy damage value kept on carried-over stacks.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The sinister stone (TC4's compass stone). */
public class SinisterStoneItem extends Item {
    public SinisterStoneItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The TC4 damage value of the stone ("tc4_metadata", kept when a legacy stack is carried
     * over); stones made here have none and count as 0.
     */
    public static int legacyMetadata(ItemStack stack) {
        // A tag without the key also gives 0, as getInt does for absent keys.
        return stack.m_41782_() ? stack.m_41783_().m_128451_("tc4_metadata") : 0;
    }
}
