/*
 * Supplies the taint blocks and the bottled taint item as two lists and hands both to the shared
 * resource writer for block states and models. A separate loot provider reuses the same block
 * list.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.TCArcane;
import vellenix.content.TCItems;

/** Block states and models of the taint blocks (fibres, flux goo and gas) and the bottled taint's model; loot() their loot tables. */
public class TaintResources implements DataProvider {
    private final PackOutput output;
    private final ExistingFileHelper helper;

    public TaintResources(PackOutput output, ExistingFileHelper helper) {
        this.output = output;
        this.helper = helper;
    }

    /**
     * Builds a new immutable list on every call. loot() passes this method itself rather than its
     * result, so the blocks are read only when that supplier is called.
     */
    public static List<Block> blocks() { return List.of(TCArcane.TAINT_FIBRES.get(), TCArcane.FLUX_GOO.get(), TCArcane.FLUX_GAS.get()); }

    public static List<Item> items() { return List.of(TCItems.TAINT_BOTTLE.get()); }

    @Override public String m_6055_() { return "Thaumcraft taint block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The whole write is one future from the shared helper, and this provider adds no files of
        // its own. The existing-file helper given to the constructor is passed straight through.
        return ResourceFiles.assets(cache, output, helper, blocks(), items());
    }

    /** Fibres break into nothing; the finite goo and gas have no loot table at all. */
    public static DataProvider loot(PackOutput output) { return ResourceFiles.loot("Thaumcraft taint block loot", output, TaintResources::blocks); }
}
