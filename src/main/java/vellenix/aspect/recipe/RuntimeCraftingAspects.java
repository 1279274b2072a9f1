/*
 * Supplies the modern crafting side of the aspect inputs. Reload reads the thaumcraft:runtime file
 * of crafting_aspect_inputs into data and captures the whole directory for clients.
 * withoutPresetCrafting strips the legacy snapshot's own crafting recipes, leaving crafting to
 * this data. extract builds the same form from the recipes the game has loaded, recording each
 * item's properties as it assigns a key, and stopped clears data so a later session starts empty.
 */
package vellenix.aspect.recipe;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.sync.ServerAspectData;

/**
 * Crafting recipes in modern item ids (metadata 0), read from crafting_aspect_inputs. They take
 * the place of the crafting grid recipes the legacy snapshot was recorded with.
 */
public final class RuntimeCraftingAspects {
    private static final ResourceLocation RUNTIME = new ResourceLocation("thaumcraft", "runtime");
    /** Null when no pack supplies thaumcraft:runtime, before the first reload and after a stop. */
    private static volatile RecipeAspectData data;

    private RuntimeCraftingAspects() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        data = null;
    }

    public static RecipeAspectData data() { return data; }

    /**
     * Drops the legacy snapshot's CRAFTING recipes: they name TC4's preset crafting grid, which
     * the runtime crafting data answers in modern ids. Arcane, crucible and infusion recipes are
     * the mod's own and stay. Applied whether or not runtime data exists, on the server and in
     * the client replica alike, so both infer the same values.
     */
    public static RecipeAspectData withoutPresetCrafting(RecipeAspectData source) {
        // Only the recipe list is filtered; registrations and items keep their contents and order.
        return new RecipeAspectData(source.registrations(),
                source.recipes().stream().filter(recipe -> recipe.kind() != RecipeAspectData.Kind.CRAFTING).toList(),
                source.items());
    }

    /**
     * The crafting grid recipes the game has loaded, in the form crafting_aspect_inputs holds:
     * each filled cell is one ingredient whose alternatives are the items it accepts (the first
     * with aspects counts, as for a tag of planks), and the result's count is the output count.
     * Recipes go in id order, so the same recipes always give the same data; one without a fixed
     * result (a special recipe such as map cloning) is left out. Safe off the game thread: it only
     * reads the recipes.
     */
    public static RecipeAspectData extract(RecipeManager recipes, RegistryAccess registries) {
        // Filled as keys are assigned, so it holds exactly the ids of results and accepted
        // ingredients, in first-seen order.
        var items = new LinkedHashMap<String, RecipeAspectData.Properties>();
        var extracted = new ArrayList<RecipeAspectData.Recipe>();
        // Sorting by the text of the recipe id fixes the order, whatever order the manager returns
        // recipes in.
        for (CraftingRecipe recipe : recipes.m_44013_(RecipeType.f_44107_).stream().sorted(Comparator.comparing(recipe -> recipe.m_6423_().toString())).toList()) {
            var result = recipe.m_8043_(registries);
            if (result.m_41619_()) continue;
            var ingredients = new ArrayList<RecipeAspectData.Ingredient>();
            for (var ingredient : recipe.m_7527_()) {
                var alternatives = Arrays.stream(ingredient.m_43908_()).filter(stack -> !stack.m_41619_())
                        .map(stack -> key(stack.m_41720_(), items)).distinct().toList();
                // A blank cell of a shaped pattern accepts nothing and takes no part.
                if (!alternatives.isEmpty()) ingredients.add(new RecipeAspectData.Ingredient(alternatives, true));
            }
            // cost stays empty, since grid crafting spends no vis or essentia; only the
            // ingredients feed inference.
            extracted.add(new RecipeAspectData.Recipe(RecipeAspectData.Kind.CRAFTING, key(result.m_41720_(), items), result.m_41613_(), Map.of(), ingredients));
        }
        // No registrations: runtime crafting adds only recipes and the properties of the items
        // they touch.
        return new RecipeAspectData(List.of(), extracted, items);
    }

    /**
     * Modern items keep no metadata, so each is one key at 0 and has neither damage values nor
     * subtypes in TC4's sense. Its container is what the grid leaves of it, if anything.
     */
    private static RecipeAspectData.Key key(Item item, Map<String, RecipeAspectData.Properties> items) {
        var id = ForgeRegistries.ITEMS.getKey(item).toString();
        // computeIfAbsent records an item's properties once, the first time it appears as a result
        // or an ingredient.
        items.computeIfAbsent(id, ignored -> {
            var remainder = item.m_41469_();
            return new RecipeAspectData.Properties(false, false, remainder == null ? null : ForgeRegistries.ITEMS.getKey(remainder).toString());
        });
        return new RecipeAspectData.Key(id, 0);
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "crafting_aspect_inputs"); }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Only thaumcraft:runtime is read, as AspectCalculationData does; the whole directory
            // is still captured so the client's copy matches the server's.
            var loaded = files.containsKey(RUNTIME) ? RecipeAspectJson.decode(files.get(RUNTIME)) : null;
            data = loaded;
            // Captured even when no runtime file exists, so clients always receive the directory's
            // current contents.
            ServerAspectData.capture("crafting_aspect_inputs", files);
            VelleNix.LOGGER.info("Loaded {} runtime crafting aspect recipes for {} items",
                    loaded == null ? 0 : loaded.recipes().size(), loaded == null ? 0 : loaded.items().size());
        }
    }
}
