/*
 * Gives aspect-holding items default ways to read and write AspectAmounts on a stack's tag through
 * AspectNbt; scanAspects falls back to the stored amounts, so an item hides its contents by
 * overriding that one method.
 */
package vellenix.content;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/** An item that carries aspects in its tag, in the AspectNbt layout. */
public interface StoredAspectItem {
    /** A fresh copy; an untagged stack holds nothing. */
    default AspectAmounts storedAspects(ItemStack stack) {
        // Only a stack for which m_41782_ is true is read, with aspects resolved against
        // TCAspects.catalog().
        return stack.m_41782_() ? AspectNbt.read(stack.m_41783_(), TCAspects.catalog()).amounts() : new AspectAmounts();
    }

    default void setStoredAspects(ItemStack stack, AspectAmounts aspects) {
        AspectNbt.write(stack.m_41784_(), aspects);
    }

    /** What scanning the item reveals: its contents, unless the item hides them. */
    default AspectAmounts scanAspects(ItemStack stack) { return storedAspects(stack); }
}
