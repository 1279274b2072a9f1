/*
 * Registers the essentia mirror as a plain item and reads back the legacy metadata value a stack
 * may carry.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The essentia mirror. */
public class EssentiaMirrorItem extends Item {
    public EssentiaMirrorItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * TC4 kept both mirrors under one block id, the essentia mirror from metadata 6 on. A legacy
     * stack keeps its value in "tc4_metadata"; mirrors made here count as 6.
     */
    public static int legacyMetadata(ItemStack stack) {
        // A stack with no tag, or whose tag lacks the key, counts as 6.
        return stack.m_41782_() && stack.m_41783_().m_128441_("tc4_metadata") ? stack.m_41783_().m_128451_("tc4_metadata") : 6;
    }
}
