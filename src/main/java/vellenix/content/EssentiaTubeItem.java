package vellenix.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

/** The item of one tube kind; it places that kind's block. */
public class EssentiaTubeItem extends BlockItem {
    public EssentiaTubeItem(EssentiaTubeBlock block) { super(block, new Item.Properties()); }
}
