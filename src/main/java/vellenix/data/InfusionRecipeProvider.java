/*
 * Each recipe(...) call turns its items into infusion JSON: the center and every component are
 * wrapped as {"ingredient": ...} pedestal slots, the components keep list order, and the result is
 * a single item. ResourceFiles.recipe queues each file under infusion/<name>, and the step boots
 * tag goes into the same list, so the provider completes only when every recipe and the tag are
 * written. Components are JSON elements rather than items, so one pedestal can take any of several
 * items (anyOf) while most take exactly one (one).
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.MaterialType;
import vellenix.content.ShardType;
import vellenix.content.TCItems;

/**
 * Infusion recipes, recipes/infusion/<name>.json with "type": "thaumcraft:infusion": the center
 * item on the matrix, the components on the pedestals around it in order, the essentia drawn and
 * the instability the altar starts from. Also the item tag traveller_step_boots
 * (TravellerBootsItem): the infused boots that give step assist.
 */
public class InfusionRecipeProvider implements DataProvider {
    private final PackOutput output;

    public InfusionRecipeProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft infusion recipes and step boots"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // Arguments: name, research key, center item, components, essentia, starting instability,
        // result; this one draws 2 each of aer, ignis and ordo and starts at instability 0.
        recipe(files, cache, "primal_focus", "FOCUSPRIMAL", Items.f_42415_, List.of(one(Items.f_42584_), one(Items.f_42417_), one(Items.f_42584_), one(Items.f_42417_)),
                ResourceFiles.aspects("aer", 2, "ignis", 2, "ordo", 2), 0, TCItems.PRIMAL_FOCUS.get());
        // These items are looked up once and shared by the three recipes below.
        Item air = TCItems.shard(ShardType.AIR), fabric = TCItems.material(MaterialType.FABRIC), thaumium = TCItems.material(MaterialType.THAUMIUM);
        // TC4 asked for any raw fish.
        recipe(files, cache, "traveller_boots", "BOOTSTRAVELLER", Items.f_42463_, List.of(one(air), one(air), one(fabric), one(fabric), one(Items.f_42402_),
                anyOf(Items.f_42526_, Items.f_42527_, Items.f_42528_, Items.f_42529_)), ResourceFiles.aspects("iter", 25, "volatus", 25), 1, TCItems.TRAVELLER_BOOTS.get());
        // The harness and the girdle put fabric at the center, not on a pedestal; at 2, the
        // harness starts at the highest instability here.
        recipe(files, cache, "hover_harness", "HOVERHARNESS", fabric, List.of(one(air), one(air), one(thaumium), one(thaumium), one(TCItems.ESSENTIA_JAR.get())),
                ResourceFiles.aspects("volatus", 16, "potentia", 16, "machina", 8), 2, TCItems.HOVER_HARNESS.get());
        recipe(files, cache, "hover_girdle", "HOVERGIRDLE", fabric, List.of(one(air), one(air), one(Items.f_42417_), one(Items.f_42417_), one(Items.f_42402_), one(Items.f_42402_)),
                ResourceFiles.aspects("volatus", 16, "aer", 8, "iter", 8), 1, TCItems.HOVER_GIRDLE.get());
        // The tag holds the boots' id as read from the registry, so it names the same item the
        // traveller_boots recipe produces.
        ResourceFiles.tag(files, cache, output, "items", new ResourceLocation("thaumcraft", "traveller_step_boots"),
                List.of(ForgeRegistries.ITEMS.getKey(TCItems.TRAVELLER_BOOTS.get()).toString()));
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    private void recipe(List<CompletableFuture<?>> files, CachedOutput cache, String name, String research, Item center, List<JsonElement> components,
                        JsonObject aspects, int instability, Item result) {
        JsonObject json = ResourceFiles.property("type", "thaumcraft:infusion");
        json.addProperty("research", research);
        // The center gets the same wrapper as the components, so it has the {"ingredient": {...}}
        // shape with a one-item stack.
        json.add("center", pedestal(one(center)));
        JsonArray pedestals = new JsonArray();
        // Repeated components stay separate slots: the two air shards of the traveller boots fill
        // two pedestals.
        components.forEach(component -> pedestals.add(pedestal(component)));
        json.add("components", pedestals);
        json.add("aspects", aspects);
        json.addProperty("instability", instability);
        json.add("result", ResourceFiles.stack(result, 1));
        ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "infusion/" + name), json);
    }

    /** A pedestal slot: {"ingredient": ingredient}. */
    private static JsonObject pedestal(JsonElement ingredient) {
        // The ingredient may be a single stack object or an anyOf array; it is stored as given.
        JsonObject json = new JsonObject();
        json.add("ingredient", ingredient);
        return json;
    }

    private static JsonElement one(Item item) { return ResourceFiles.stack(item, 1); }

    /** An ingredient any of the items matches: [{"item": id}, ...]. */
    private static JsonElement anyOf(Item... items) {
        // Each listed item becomes a one-item stack, and the whole array fills a single pedestal:
        // the boots' fish slot lists four items but takes one pedestal.
        JsonArray json = new JsonArray();
        for (Item item : items) json.add(ResourceFiles.stack(item, 1));
        return json;
    }
}
