/*
 * An unstackable item, one per stack, that counts as RunicGear.
 */
package vellenix.content;

import net.minecraft.world.item.Item;

/** A runic ring, amulet or girdle: worn, it is equipment that carries runic shielding. */
public class RunicBaubleItem extends Item implements RunicGear {
    public RunicBaubleItem() { super(new Item.Properties().m_41487_(1)); }
}
