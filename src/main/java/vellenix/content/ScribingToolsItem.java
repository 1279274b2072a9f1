/*
 * An item whose wear counts spent ink. The maximum wear is CAPACITY, ink is the maximum minus the
 * wear, and setInk writes the wear back from an ink count.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.IScribeTools;

/** Ink and quill for writing research notes; each use wears it, and its wear is the ink spent. */
public class ScribingToolsItem extends Item implements IScribeTools {
    /** Uses from full to dry. */
    public static final int CAPACITY = 100;

    public ScribingToolsItem() {
        super(new Item.Properties().m_41503_(CAPACITY));
    }

    /** Uses of ink left; 0 for any other item. */
    public static int ink(ItemStack stack) {
        // Maximum 100 and wear 30 give 70; wear beyond the maximum still gives 0.
        return stack.m_41720_() instanceof ScribingToolsItem ? Math.max(0, stack.m_41776_() - stack.m_41773_()) : 0;
    }

    /** The wear is set so that ink uses are left, 0 to CAPACITY. */
    @Override
    public void setInk(ItemStack stack, int ink) {
        // Ink is clamped first: setInk(stack, 150) sets wear 0, and setInk(stack, −5) sets wear
        // 100.
        stack.m_41721_(stack.m_41776_() - Math.max(0, Math.min(stack.m_41776_(), ink)));
    }

    /** Dry tools are accepted too, so they can be refilled where they lie. */
    public static boolean accepts(ItemStack stack) {
        return stack.m_41720_() instanceof ScribingToolsItem;
    }
}
