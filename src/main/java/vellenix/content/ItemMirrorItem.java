package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The item mirror. */
public class ItemMirrorItem extends Item {
    public ItemMirrorItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * TC4 kept both mirrors under one block id: the item mirror below 6, the essentia mirror from 6.
     * A legacy stack keeps its value in "tc4_metadata"; mirrors made here count as 0.
     */
    public static int legacyMetadata(ItemStack stack) {
        return stack.m_41782_() ? stack.m_41783_().m_128451_("tc4_metadata") : 0;
    }
}
