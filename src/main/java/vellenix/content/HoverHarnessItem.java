package vellenix.content;

import net.minecraft.world.item.Item;

/** The hover harness; its tag holds the fuel jar under "jar". */
public class HoverHarnessItem extends Item {
    public HoverHarnessItem(Item.Properties properties) {
        super(properties);
    }
}
