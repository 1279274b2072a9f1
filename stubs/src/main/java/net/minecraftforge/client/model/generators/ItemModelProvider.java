// Stand-in for Forge's ItemModelProvider (host): models under assets/<ns>/models/item, with vanilla's inventory shapes.
package net.minecraftforge.client.model.generators;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider extends ModelProvider<ItemModelBuilder> {
    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        super(output, modid, "item", ItemModelBuilder::new, existingFileHelper);
    }

    /** A fence post with two bars, as the inventory shows a fence. */
    public ItemModelBuilder fenceInventory(String name, ResourceLocation texture) {
        return withExistingParent(name, mcLoc("block/fence_inventory")).texture("texture", texture);
    }

    public ItemModelBuilder buttonInventory(String name, ResourceLocation texture) {
        return withExistingParent(name, mcLoc("block/button_inventory")).texture("texture", texture);
    }

    @Override public String m_6055_() { return "Item Models: " + modid; } // getName
}
