package vellenix.content;

import net.minecraft.world.item.Item;

/** A jarred aura node; its tag holds the node (see NodeJarData). */
public class NodeJarItem extends Item implements StoredAspectItem {
    public NodeJarItem(Item.Properties properties) {
        super(properties);
    }
}
