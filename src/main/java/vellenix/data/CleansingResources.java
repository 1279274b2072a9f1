/*
 * Hands the two cleansing blocks and the soap item to ResourceFiles.assets with a null file helper
 * and returns that one future, so this provider's run is done when that call's writes are.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import vellenix.content.TCCleansing;
import vellenix.content.TCItems;

/** Block states and models of the warp-cleansing blocks (pure water, the tallow block) and the sanity soap's model. */
public class CleansingResources implements DataProvider {
    private final PackOutput output;

    public CleansingResources(PackOutput output) {
        this.output = output;
    }

    /**
     * Static, so the lists can be read without an instance; each call builds a new list from the
     * registry holders' current values.
     */
    public static List<Block> blocks() { return List.of(TCCleansing.PURE_WATER.get(), TCCleansing.TALLOW_BLOCK.get()); }

    public static List<Item> items() { return List.of(TCItems.SANITY_SOAP.get()); }

    @Override public String m_6055_() { return "Thaumcraft cleansing block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The same static lists feed the run, so an entry added to blocks() or items() reaches
        // ResourceFiles.assets.
        return ResourceFiles.assets(cache, output, null, blocks(), items());
    }
}
