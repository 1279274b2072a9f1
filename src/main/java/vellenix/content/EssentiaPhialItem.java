package vellenix.content;

import net.minecraft.world.item.Item;

/** A phial of essentia; its contents are stored aspects. */
public class EssentiaPhialItem extends Item implements StoredAspectItem {
    public EssentiaPhialItem(Item.Properties properties) {
        super(properties);
    }
}
