/*
 * Block item that places the alembic and, on the client, draws itself with the alembic's item
 * renderer, supplied through Forge's client item extensions.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.AlembicRenderer;

/** The alembic's item; it places the alembic and is drawn as one. */
public class AlembicItem extends BlockItem {
    public AlembicItem() { super(TCArcane.ALEMBIC.get(), new Item.Properties()); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each call hands over a new extension object, but the renderer itself always comes from
        // AlembicRenderer.itemRenderer().
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return AlembicRenderer.itemRenderer();
            }
        });
    }
}
