/*
 * Builds the two item_aspects data files and writes them in parallel. The magical wood rules come
 * from MagicalWoodAspects.build(), the vis-repairable gear is a fixed list, and
 * ItemAspectJson.encode turns each list into JSON.
 */
package vellenix.data;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemAspectRule.Quantity;

/**
 * item_aspects files: the magical wood sets, copied from their logs and oak counterparts, and the
 * vis-repairable gear. explicit.json stays authored by hand, because MagicalWoodAspects reads it
 * from the classpath while this provider runs.
 */
public class ItemAspectProvider implements DataProvider {
    private final PackOutput.PathProvider files;

    public ItemAspectProvider(PackOutput output) {
        // The path provider is rooted at the data pack's item_aspects folder, and file() resolves
        // every name against it.
        files = output.m_245269_(PackOutput.Target.DATA_PACK, "item_aspects");
    }

    @Override public String m_6055_() { return "Thaumcraft item aspects"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var repairable = List.of(
                new ItemAspectRule(List.of("thaumcraft:traveller_boots"), null, List.of(new Quantity("iter", 4), new Quantity("pannus", 2))),
                new ItemAspectRule(List.of("thaumcraft:hover_harness"), null, List.of(new Quantity("volatus", 4), new Quantity("machina", 2))));
        // The returned future completes only once both writes have completed, and it fails if
        // either one fails.
        return CompletableFuture.allOf(
                DataProvider.m_253162_(cache, ItemAspectJson.encode(MagicalWoodAspects.build()), file("magical_wood")),
                DataProvider.m_253162_(cache, ItemAspectJson.encode(repairable), file("vis_repairable")));
    }

    /**
     * Every file lands under the thaumcraft namespace; for example "vis_repairable" becomes
     * thaumcraft:vis_repairable.
     */
    private java.nio.file.Path file(String name) { return files.m_245731_(new ResourceLocation("thaumcraft", name)); }
}
