/*
 * Writes a single block aspect file, thaumcraft:vanilla under block_aspects in the data pack. It
 * holds a format number and an entries array of block rows, with aspect amounts built by
 * RecipeAspectProvider.amounts.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/**
 * block_aspects/vanilla.json: what scanning a placed block gives where its item form says nothing
 * or something else (fire has no item; a copper block scans as its metal).
 */
public class BlockScanProvider implements DataProvider {
    private final PackOutput output;

    public BlockScanProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft block aspects"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var entries = new JsonArray();
        // Soul fire gets 4 ignis and 2 spiritus, and the copper block gets 5 metallum.
        entries.add(block("minecraft:soul_fire", RecipeAspectProvider.amounts("ignis", 4, "spiritus", 2)));
        entries.add(block("minecraft:copper_block", RecipeAspectProvider.amounts("metallum", 5)));
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", entries);
        // The returned future is this one write, so the provider completes when the file does.
        return DataProvider.m_253162_(cache, root, output.m_245269_(PackOutput.Target.DATA_PACK, "block_aspects")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "vanilla")));
    }

    /** A row without properties covers every state of the block. */
    private static JsonObject block(String block, JsonObject aspects) {
        var row = new JsonObject();
        row.addProperty("block", block);
        row.add("aspects", aspects);
        return row;
    }
}
