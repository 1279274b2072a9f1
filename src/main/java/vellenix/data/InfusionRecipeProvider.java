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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import vellenix.content.TCItems;

/**
 * Infusion recipes, recipes/infusion/<name>.json with "type": "thaumcraft:infusion": the center
 * item on the matrix, the components on the pedestals around it in order, the essentia drawn and
 * the instability the altar starts from.
 */
public class InfusionRecipeProvider implements DataProvider {
    private final PackOutput output;

    public InfusionRecipeProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft infusion recipes"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        recipe(files, cache, "primal_focus", "FOCUSPRIMAL", Items.f_42415_, List.of(Items.f_42584_, Items.f_42417_, Items.f_42584_, Items.f_42417_),
                ResourceFiles.aspects("aer", 2, "ignis", 2, "ordo", 2), 0, TCItems.PRIMAL_FOCUS.get());
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    private void recipe(List<CompletableFuture<?>> files, CachedOutput cache, String name, String research, Item center, List<Item> components,
                        JsonObject aspects, int instability, Item result) {
        JsonObject json = ResourceFiles.property("type", "thaumcraft:infusion");
        json.addProperty("research", research);
        json.add("center", ingredient(center));
        JsonArray pedestals = new JsonArray();
        components.forEach(component -> pedestals.add(ingredient(component)));
        json.add("components", pedestals);
        json.add("aspects", aspects);
        json.addProperty("instability", instability);
        json.add("result", ResourceFiles.stack(result, 1));
        ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "infusion/" + name), json);
    }

    /** A pedestal slot: {"ingredient": {"item": id}}. */
    private static JsonObject ingredient(Item item) {
        JsonObject json = new JsonObject();
        json.add("ingredient", ResourceFiles.stack(item, 1));
        return json;
    }
}
