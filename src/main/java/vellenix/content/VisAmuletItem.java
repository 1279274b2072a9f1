package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

/** A worn amulet that stores vis, in the wands' layout. */
public class VisAmuletItem extends Item {
    public VisAmuletItem(Item.Properties properties) {
        super(properties);
    }

    /** Centivis of the aspect held by the amulet. */
    public int vis(ItemStack stack, Aspect aspect) { return WandVis.stored(stack.m_41783_(), aspect); }
}
