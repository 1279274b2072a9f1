/*
 * Keeps a dig plane from 0 to 2 in the stack's tag. orientation reads it with floorMod, so any
 * stored value maps into range, and nextOrientation cycles 0, 1, 2, 0.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The shovel of the earthmover. Its one state the wand's area key changes is the plane it digs
 * in, kept as "or" (0 horizontal, 1 and 2 the two upright planes), as TC4 stored it.
 */
public class ElementalShovelItem extends Item {
	public ElementalShovelItem(Properties properties) {
		super(properties.m_41487_(1));
	}

	public static int orientation(ItemStack stack) {
		// A stack without a tag reads as 0; a stored -1 reads as 2.
		return stack.m_41782_() ? Math.floorMod(stack.m_41783_().m_128451_("or"), 3) : 0;
	}

	/** The area key: the next of the three planes. */
	public static void nextOrientation(ItemStack stack) {
		stack.m_41784_().m_128405_("or", (orientation(stack) + 1) % 3);
	}
}
