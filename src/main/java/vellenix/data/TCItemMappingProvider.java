/*
 * Builds one JSON document that maps mod item ids to legacy item name and metadata pairs, and
 * saves it at data/thaumcraft/legacy_item_mappings/thaumcraft.json. Two fixed entries come first,
 * then one entry per WandComponent, whose path, legacy item name and metadata supply the key. The
 * key and document builders produce the row and root shapes.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

import vellenix.content.WandComponent;

/**
 * legacy_item_mappings/thaumcraft.json: the TC4 key of the mod's own items, so the legacy recipe
 * data and TC4 scan identities reach them: the wand caps and rods by their WandCap/WandRod
 * metadata, the thaumometer, and the primal charm, which TC4 kept as ItemResource metadata 15.
 */
public class TCItemMappingProvider implements DataProvider {
    private final PackOutput output;

    public TCItemMappingProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft own legacy item mappings"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var items = new JsonObject();
        items.add("thaumcraft:thaumometer", key("Thaumcraft:ItemThaumometer", 0));
        items.add("thaumcraft:primal_charm", key("Thaumcraft:ItemResource", 15));
        // A component whose path equals an earlier id replaces that entry, because JsonObject.add
        // overwrites existing keys.
        for (WandComponent component : WandComponent.all())
            items.add("thaumcraft:" + component.path(), key("Thaumcraft:" + component.legacyItem(), component.metadata()));
        return DataProvider.m_253162_(cache, document(items), output.m_245269_(PackOutput.Target.DATA_PACK, "legacy_item_mappings")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "thaumcraft")));
    }

    /**
     * For example, key("Thaumcraft:ItemResource", 15) gives
     * {"item":"Thaumcraft:ItemResource","metadata":15}.
     */
    static JsonObject key(String item, int metadata) {
        var key = new JsonObject();
        key.addProperty("item", item);
        key.addProperty("metadata", metadata);
        return key;
    }

    static JsonObject document(JsonObject items) {
        var root = new JsonObject();
        // The document always carries format 1 next to the items object.
        root.addProperty("format", 1);
        root.add("items", items);
        return root;
    }
}
