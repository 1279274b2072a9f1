// Stand-in for Minecraft's RecipeManager (host): the loaded recipes by id; on a datapack reload it reads data/<ns>/recipes/**.json through the registered serializers.
package net.minecraft.world.item.crafting;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.Container;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    /** The game's bootstrap registers its own serializers before anything loads; the stand-in's register as RecipeSerializer loads. */
    private static final RecipeSerializer<?> VANILLA = RecipeSerializer.SHAPED_RECIPE;
    /**
     * One flat map here, while the game groups recipes by type as well as keeping them by id, so
     * its lookups by type need no filtering.
     */
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();
    private final ICondition.IContext context;

    /** A manager filled by hand (m_44024_), as a client's is from the server. */
    public RecipeManager() { this(ICondition.IContext.EMPTY); }

    /** Forge's: the reload's context, which the recipes' "conditions" are tested against. */
    public RecipeManager(ICondition.IContext context) {
        super(new Gson(), "recipes");
        this.context = context;
    }

    /**
     * apply: every file becomes a recipe through the serializer its "type" names, in id order.
     * Files named _* (Forge's pack metadata) and recipes whose conditions fail are skipped; a
     * recipe that cannot be read is logged and left out, as in the game.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, Recipe<?>> loaded = new LinkedHashMap<>();
        // Sorting by id makes load order and lookup order follow ids here; the game reads the
        // files out of a hash map, so its order does not follow ids.
        for (Map.Entry<ResourceLocation, JsonElement> file : new TreeMap<>(files).entrySet()) {
            ResourceLocation id = file.getKey();
            if (id.m_135815_().startsWith("_")) continue;
            try {
                if (!file.getValue().isJsonObject()) throw new JsonSyntaxException("Expected a recipe object, was " + file.getValue());
                JsonObject json = file.getValue().getAsJsonObject();
                if (!CraftingHelper.processConditions(json, "conditions", context)) {
                    LOGGER.debug("Skipping loading recipe {} as its conditions were not met", id);
                    continue;
                }
                loaded.put(id, fromJson(id, json, context));
            } catch (IllegalArgumentException | JsonParseException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        }
        recipes.clear();
        recipes.putAll(loaded);
        LOGGER.info("Loaded {} recipes", loaded.size());
    }

    /** Forge's fromJson, which apply calls with the reload's context; the stand-in's serializers do not ask for it. */
    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json, ICondition.IContext context) { return m_44045_(id, json); }

    /** fromJson: the recipe the serializer named by "type" reads from the JSON. */
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        String type = GsonHelper.m_13906_(json, "type");
        ResourceLocation serializerId = ResourceLocation.m_135820_(type);
        RecipeSerializer<?> serializer = serializerId == null ? null : ForgeRegistries.RECIPE_SERIALIZERS.getValue(serializerId);
        if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        return serializer.m_6729_(id, json);
    }

    /** Everything held before is dropped; a later recipe with an id already given replaces it. */
    public void m_44024_(Iterable<Recipe<?>> replacement) { // replaceRecipes
        recipes.clear();
        // A repeated id quietly replaces the earlier recipe here, while the game's replaceRecipes
        // throws an IllegalStateException on a duplicate id.
        replacement.forEach(recipe -> recipes.put(recipe.m_6423_(), recipe));
    }

    public Collection<Recipe<?>> m_44051_() { return Collections.unmodifiableCollection(recipes.values()); } // getRecipes
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); } // byKey

    /** getRecipeFor: the first recipe of the type, in id order, that matches the container. */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, net.minecraft.world.level.Level level) {
        return m_44013_(type).stream().filter(recipe -> recipe.m_5818_(container, level)).findFirst();
    }

    /** A lookup of one recipe type in the level's recipes that tries the recipe it found last before the others. */
    public interface CachedCheck<C extends Container, T extends Recipe<C>> {
        Optional<T> m_213657_(C container, net.minecraft.world.level.Level level); // getRecipeFor
    }

    /** createCheck: the first recipe of the type that matches, in the level's recipe manager. */
    public static <C extends Container, T extends Recipe<C>> CachedCheck<C, T> m_220267_(RecipeType<T> type) {
        return new CachedCheck<>() {
            private ResourceLocation last;

            @Override public Optional<T> m_213657_(C container, net.minecraft.world.level.Level level) {
                List<T> recipes = level.m_7465_().m_44013_(type);
                Optional<T> found = recipes.stream().filter(recipe -> recipe.m_6423_().equals(last) && recipe.m_5818_(container, level)).findFirst()
                        .or(() -> recipes.stream().filter(recipe -> recipe.m_5818_(container, level)).findFirst());
                found.ifPresent(recipe -> last = recipe.m_6423_());
                return found;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) { // getAllRecipesFor
        return recipes.values().stream().filter(recipe -> recipe.m_6671_() == type).map(recipe -> (T) recipe).toList();
    }
    public <C extends Container, T extends Recipe<C>> List<T> getAllRecipesFor(RecipeType<T> type) { return m_44013_(type); }
}
