/*
 * Writes the arcane recipe JSON files through ResourceFiles: one shaped thaumometer recipe built
 * by recipe(), and two assembly entries, wand and sceptre, that carry only a type and a mode.
 * Every write adds its future to one list, and the provider finishes when all of them have.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import vellenix.content.TCItems;

/** Arcane workbench recipes, recipes/arcane/<name>.json with "type": "thaumcraft:arcane" (ArcaneRecipe.Serializer reads them). */
public class ArcaneRecipeProvider implements DataProvider {
    private final PackOutput output;

    public ArcaneRecipeProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft arcane recipes"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // G maps to Items.f_42417_ and P to Items.f_42516_; the pattern rings the single P with
        // four G in a cross.
        JsonObject key = new JsonObject();
        key.add("G", ResourceFiles.stack(Items.f_42417_, 1));
        key.add("P", ResourceFiles.stack(Items.f_42516_, 1));
        // The thaumometer costs 5 aer and 5 ordo from the wand and needs the THAUMOMETER research.
        ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "arcane/thaumometer"),
                recipe("THAUMOMETER", List.of(" G ", "GPG", " G "), key, ResourceFiles.aspects("aer", 5, "ordo", 5), ResourceFiles.stack(TCItems.THAUMOMETER.get(), 1)));
        // WandAssembly reads these grids itself: the parts' research and the cost come from the parts.
        for (String mode : List.of("wand", "sceptre")) {
            // No pattern, key, research or vis: the entry holds only type and mode.
            JsonObject assembly = ResourceFiles.property("type", "thaumcraft:arcane");
            assembly.addProperty("mode", mode);
            ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "arcane/" + mode), assembly);
        }
        // allOf completes only when every queued write does, and it fails if any write fails.
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /** A shaped recipe behind a research, paying its vis from the wand. */
    private static JsonObject recipe(String research, List<String> pattern, JsonObject key, JsonObject vis, JsonObject result) {
        // Fields appear in the order added: type, research, pattern, key, vis, result.
        JsonObject json = ResourceFiles.property("type", "thaumcraft:arcane");
        json.addProperty("research", research);
        JsonArray rows = new JsonArray();
        pattern.forEach(rows::add);
        json.add("pattern", rows);
        json.add("key", key);
        json.add("vis", vis);
        json.add("result", result);
        return json;
    }
}
