/*
 * Writes legacy_item_mappings/vanilla.json, which maps each modern vanilla item id to the key that
 * TCItemMappingProvider.key builds from its older id at metadata 0. TCItemMappingProvider.document
 * wraps the result.
 */
package vellenix.data;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/** legacy_item_mappings/vanilla.json: the TC4-era id each vanilla item had, where the recipe and scan data name it. */
public class LegacyItemMappingProvider implements DataProvider {
    private final PackOutput output;

    public LegacyItemMappingProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft vanilla legacy item mappings"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // A LinkedHashMap keeps insertion order, so entries appear in the file in the order they
        // are put here and the output stays identical between runs.
        var items = new LinkedHashMap<String, String>();
        for (String same : new String[] {"iron_ingot", "gold_ingot", "diamond", "coal", "ender_pearl", "rotten_flesh", "paper",
                "filled_map", "enchanted_book"}) items.put(same, same);
        // Renamed since: the rocket and the star were fireworks and firework_charge.
        items.put("firework_rocket", "fireworks");
        items.put("firework_star", "firework_charge");
        var mapped = new JsonObject();
        // For example, firework_rocket becomes the entry minecraft:firework_rocket, keyed by
        // minecraft:fireworks at metadata 0.
        items.forEach((modern, legacy) -> mapped.add("minecraft:" + modern, TCItemMappingProvider.key("minecraft:" + legacy, 0)));
        return DataProvider.m_253162_(cache, TCItemMappingProvider.document(mapped), output.m_245269_(PackOutput.Target.DATA_PACK, "legacy_item_mappings")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "vanilla")));
    }
}
