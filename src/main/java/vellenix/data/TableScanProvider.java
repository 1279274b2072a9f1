/*
 * rules builds the scan target list from the ore and crystal names and their legacy metadata. The
 * run turns each rule into a row of block, optional item and legacy key, then saves the document
 * at data/thaumcraft/block_scan_targets/thaumcraft.json. rules reads the item registry, so the
 * same list is produced only after registration.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.DeepslateOreBlock;
import vellenix.content.ShardType;

/**
 * block_scan_targets/thaumcraft.json: the mod's blocks that TC4 kept as metadata of one legacy
 * block, so a scan of them is remembered under that TC4 key: the eight ores (stone and deepslate)
 * as blockCustomOre and the crystal clusters as blockCrystal, by the metadata their classes keep.
 * The block tags sort blocks into the arcane ear's materials by the same rules.
 */
public class TableScanProvider implements DataProvider {
    /** One scan target of a mod block. */
    public record Rule(BlockScanMapping.Target target) {
        /**
         * Forwards to the target's block id string.
         */
        public String block() { return target.block(); }
    }

    private final PackOutput output;

    public TableScanProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft block scan targets"; }

    /**
     * Each block scans as its own item too where it has one, so its aspects stay those of the
     * item form; only the remembered identity becomes the TC4 key. Needs the registries filled.
     */
    public static List<Rule> rules() {
        var rules = new ArrayList<Rule>();
        // Each metadata 0 to 7 yields two rules, the stone ore and the deepslate ore, under the
        // same legacy key. So 16 ore rules come before the crystal clusters.
        for (int metadata = 0; metadata < 8; metadata++) {
            rules.add(rule(DeepslateOreBlock.stoneName(metadata), "Thaumcraft:blockCustomOre", metadata));
            rules.add(rule(DeepslateOreBlock.name(metadata), "Thaumcraft:blockCustomOre", metadata));
        }
        for (ShardType shard : ShardType.values())
            rules.add(rule(shard.material() + "_crystal_cluster", "Thaumcraft:blockCrystal", shard.metadata()));
        // List.copyOf returns an unmodifiable list, so callers cannot change the rules.
        return List.copyOf(rules);
    }

    private static Rule rule(String path, String legacy, int metadata) {
        var id = ResourceLocation.fromNamespaceAndPath("thaumcraft", path);
        // The item id is kept only if an item with the same id is registered. Otherwise it is
        // null, and the row carries no item field.
        String item = ForgeRegistries.ITEMS.containsKey(id) ? id.toString() : null;
        return new Rule(new BlockScanMapping.Target(id.toString(), Map.of(), item, new RecipeAspectData.Key(legacy, metadata)));
    }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var list = new JsonArray();
        for (Rule rule : rules()) {
            var target = rule.target();
            var row = new JsonObject();
            row.addProperty("block", target.block());
            // The item field is left out, not written as null, when the block has no item of the
            // same id.
            if (target.modernItem() != null) row.addProperty("item", target.modernItem());
            // The legacy key is written as name:metadata; for example, blockCustomOre with
            // metadata 3 becomes Thaumcraft:blockCustomOre:3.
            row.addProperty("legacy", target.legacyKey().item() + ":" + target.legacyKey().metadata());
            list.add(row);
        }
        var root = new JsonObject();
        // The root holds format 1 and the rules array in the order rules() returns.
        root.addProperty("format", 1);
        root.add("rules", list);
        return DataProvider.m_253162_(cache, root, output.m_245269_(PackOutput.Target.DATA_PACK, "block_scan_targets")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "thaumcraft")));
    }
}
