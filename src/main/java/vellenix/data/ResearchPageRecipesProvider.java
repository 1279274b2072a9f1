/*
 * Writes one document to research_page_recipes/thaumcraft.json in the thaumcraft namespace,
 * holding format 1 and an empty entries array; there are no helpers and nothing else to write.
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
 * research_page_recipes/thaumcraft.json: the book-only recipe displays (TC4's multiblock
 * constructions) that pages name with class "display". No bundled page shows a construction yet,
 * so the mod's file lists none; packs add theirs beside it.
 */
public class ResearchPageRecipesProvider implements DataProvider {
    private final PackOutput output;

    public ResearchPageRecipesProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft research page recipes"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var root = new JsonObject();
        root.addProperty("format", 1);
        // Entries is written as an empty array rather than left out, so the field is always
        // present.
        root.add("entries", new JsonArray());
        return DataProvider.m_253162_(cache, root, output.m_245269_(PackOutput.Target.DATA_PACK, "research_page_recipes")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "thaumcraft")));
    }
}
