/*
 * For each MagicalWood it saves two recipes, thaumcraft:<name>_planks and thaumcraft:<name>_boat,
 * then one smelting recipe. All go through ResourceFiles.recipe into data/thaumcraft/recipes. The
 * planks recipe reads the wood's log tag and planks block, and the boat recipe reads its planks
 * and boat item, so those entries must be registered before the provider runs. The run returns one
 * future that completes when every recipe file is saved.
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
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.MagicalWood;

/**
 * The mod's plain crafting recipes in the game's own types: planks from each magical wood's logs
 * and its boat from the planks, and the smelting of raw iron the infernal furnace works by (the
 * game's recipe, kept under the mod's name so the furnace has it without the game's pack).
 */
public class TCRecipeProvider implements DataProvider {
    private final PackOutput output;

    public TCRecipeProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft crafting recipes"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        for (MagicalWood wood : MagicalWood.ALL) {
            JsonObject planks = ResourceFiles.property("type", "minecraft:crafting_shapeless");
            JsonArray logs = new JsonArray();
            // A shapeless recipe with one ingredient: any single item of the wood's log tag gives
            // 4 planks.
            logs.add(ResourceFiles.property("tag", wood.logs.f_203868_().toString()));
            planks.add("ingredients", logs);
            planks.add("result", ResourceFiles.stack(wood.planks().m_5456_(), 4));
            ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", wood.name + "_planks"), planks);

            JsonObject boat = ResourceFiles.property("type", "minecraft:crafting_shaped");
            JsonArray pattern = new JsonArray();
            // The rows "# #" and "###" take five planks in the boat layout.
            pattern.add("# #");
            pattern.add("###");
            boat.add("pattern", pattern);
            JsonObject key = new JsonObject();
            // The key uses count 1, so stack writes only the item id.
            key.add("#", ResourceFiles.stack(wood.planks().m_5456_(), 1));
            boat.add("key", key);
            boat.add("result", ResourceFiles.stack(wood.boat.get(), 1));
            ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", wood.name + "_boat"), boat);
        }
        JsonObject smelting = ResourceFiles.property("type", "minecraft:smelting");
        smelting.add("ingredient", ResourceFiles.stack(Items.RAW_IRON, 1));
        // The smelting result is written as a plain id string, unlike the ingredient, which is a
        // stack object.
        smelting.addProperty("result", ForgeRegistries.ITEMS.getKey(Items.f_42416_).toString());
        smelting.addProperty("experience", 0.7);
        // Experience 0.7 and 200 ticks of cooking match the game's own raw iron smelting.
        smelting.addProperty("cookingtime", 200);
        ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "iron_ingot_from_smelting_raw_iron"), smelting);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
