/*
 * Extends Forge's ItemModelProvider, whose registerModels collects the builders that
 * withExistingParent creates and saves them when the provider runs. It walks every registered item
 * key and keeps thaumcraft items that are neither block items nor in the elsewhere set. Each of
 * those gets a generated-parent model whose layer0 is item/<path>. The elsewhere set combines the
 * items another provider models with every magical wood's boat and chest boat.
 */
package vellenix.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.MagicalWood;

/**
 * Writes a flat sprite model (item/<path>) for every registered thaumcraft item that is not a
 * block's item; block items come with their block's visuals. The sprites come from the original
 * resources, not from this pack, so each is declared before a model references it.
 */
public class TCItemModelProvider extends ItemModelProvider {
    public TCItemModelProvider(PackOutput output, ExistingFileHelper helper) {
        super(output, "thaumcraft", helper);
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft item models";
    }

    @Override
    protected void registerModels() {
        // Copied into a new HashSet so the boats can be added without touching the set that
        // itemsElsewhere returns.
        Set<Item> elsewhere = new HashSet<>(ModernVisualDataProvider.itemsElsewhere());
        for (MagicalWood wood : MagicalWood.ALL) {
            elsewhere.add(wood.boat.get());
            elsewhere.add(wood.chestBoat.get());
        }
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // The namespace check runs first, so items of other mods are never given models even
            // if they are not block items.
            if (id.m_135827_().equals("thaumcraft") && !(item instanceof BlockItem) && !elsewhere.contains(item)) sprite(id.m_135815_());
        }
        // The essentia tube renderer draws this handle on a valve; it is no item's model.
        sprite("pipe_valve_handle");
    }

    private void sprite(String path) {
        ResourceLocation texture = modLoc("item/" + path);
        // Marking the texture as generated lets the helper's existence check pass when the model
        // references it.
        existingFileHelper.trackGenerated(texture, PackType.CLIENT_RESOURCES, ".png", "textures");
        withExistingParent(path, mcLoc("item/generated")).texture("layer0", texture);
    }
}
