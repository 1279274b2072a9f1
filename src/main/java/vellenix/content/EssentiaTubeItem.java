/*
 * Makes the block item for one tube kind and, on the client, gives it a custom renderer so it is
 * drawn as a tube.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.client.EssentiaTubeRenderer;

/** The item of one tube kind; it places that kind's block, and is drawn as that kind's tube. */
public class EssentiaTubeItem extends BlockItem {
    public EssentiaTubeItem(EssentiaTubeBlock block) { super(block, new Item.Properties()); }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The renderer is fetched from EssentiaTubeRenderer each time the game asks for it.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return EssentiaTubeRenderer.itemRenderer();
            }
        });
    }
}
