/*
 * A plain item with default properties whose aspect handling comes from StoredAspectItem.
 */
package vellenix.content;

import net.minecraft.world.item.Item;

/**
 * A jar label. Its tag names the aspect it was written for, in the AspectNbt layout; a blank
 * label names none, and whatever it is put on chooses the aspect.
 */
public class JarLabelItem extends Item implements StoredAspectItem {
    public JarLabelItem() { super(new Item.Properties()); }
}
