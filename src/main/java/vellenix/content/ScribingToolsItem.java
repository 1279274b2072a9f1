package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Ink and quill for writing research notes; each use wears it, and its wear is the ink spent. */
public class ScribingToolsItem extends Item {
    /** Uses from full to dry. */
    public static final int CAPACITY = 100;

    public ScribingToolsItem() {
        super(new Item.Properties().m_41503_(CAPACITY));
    }

    /** Uses of ink left; 0 for any other item. */
    public static int ink(ItemStack stack) {
        return stack.m_41720_() instanceof ScribingToolsItem ? Math.max(0, stack.m_41776_() - stack.m_41773_()) : 0;
    }

    /** Dry tools are accepted too, so they can be refilled where they lie. */
    public static boolean accepts(ItemStack stack) {
        return stack.m_41720_() instanceof ScribingToolsItem;
    }
}
