/*
 * Each recipe(...) call builds one JSON object with type, research, catalyst, aspects, result and
 * legacy_order, then passes it to ResourceFiles.recipe, which adds the save to the shared list of
 * futures. After the four recipes the heat-source block tag goes into the same list, so the
 * provider completes only when every recipe and the tag are written.
 */
package vellenix.data;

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

import vellenix.content.CrucibleHeat;
import vellenix.content.MaterialType;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

/**
 * Crucible recipes, recipes/crucible/<name>.json with "type": "thaumcraft:crucible": a catalyst
 * dropped into the crucible turns into the result, taking the aspects from the boiling essentia.
 * legacy_order keeps TC4's registration order, which decides between recipes that share a catalyst.
 * Also the block tag crucible_heat (CrucibleHeat): what boils the crucible from below.
 */
public class CrucibleRecipeProvider implements DataProvider {
    private final PackOutput output;

    public CrucibleRecipeProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft crucible recipes and heat sources"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // Arguments: file name, research key, catalyst item, essentia taken, result stack, legacy
        // order; this first call writes crucible/ender_pearl with 4 alienis and 4 iter, a result
        // stack of 2 and order 2.
        recipe(files, cache, "ender_pearl", "BASICTHAUMATURGY", Items.f_42584_, ResourceFiles.aspects("alienis", 4, "iter", 4), ResourceFiles.stack(Items.f_42584_, 2), 2);
        recipe(files, cache, "transmute_gold", "BASICTHAUMATURGY", Items.f_42416_, ResourceFiles.aspects("metallum", 4, "lucrum", 2), ResourceFiles.stack(Items.f_42417_, 1), 1);
        recipe(files, cache, "zombie_brain", "BASICTHAUMATURGY", Items.f_42583_, ResourceFiles.aspects("cognitio", 3, "mortuus", 2), ResourceFiles.stack(TCItems.ZOMBIE_BRAIN.get(), 1), 3);
        // This recipe and transmute_gold use the same catalyst item, Items.f_42416_, so their
        // legacy_order values 4 and 1 are what tell them apart; the number written counts, not the
        // order of these calls.
        recipe(files, cache, "thaumium", "THAUMIUM", Items.f_42416_, ResourceFiles.aspects("praecantatio", 4), ResourceFiles.stack(TCItems.material(MaterialType.THAUMIUM), 1), 4);
        // Fire and the game's hot blocks, and the nitor's floating flame.
        ResourceFiles.tag(files, cache, output, "blocks", CrucibleHeat.SOURCES.f_203868_(), List.of("minecraft:fire", "minecraft:soul_fire", "minecraft:lava",
                "minecraft:magma_block", ForgeRegistries.BLOCKS.getKey(TCArcane.NITOR.get()).toString()));
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    private void recipe(List<CompletableFuture<?>> files, CachedOutput cache, String name, String research, Item catalyst, JsonObject aspects, JsonObject result, int order) {
        JsonObject json = ResourceFiles.property("type", "thaumcraft:crucible");
        json.addProperty("research", research);
        // The catalyst is written as a one-item stack whatever the result count.
        json.add("catalyst", ResourceFiles.stack(catalyst, 1));
        json.add("aspects", aspects);
        json.add("result", result);
        json.addProperty("legacy_order", order);
        // The name alone sets the file under thaumcraft:crucible/, so each call needs a distinct
        // name.
        ResourceFiles.recipe(files, cache, output, new ResourceLocation("thaumcraft", "crucible/" + name), json);
    }
}
