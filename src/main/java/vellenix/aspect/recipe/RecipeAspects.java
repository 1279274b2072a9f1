/*
 * Keeps the merged legacy recipe snapshot from recipe_aspect_inputs and answers per-key aspect
 * queries from a lazily built inference engine. Reload decodes and merges the files, strips preset
 * crafting recipes, publishes the result and captures the raw files for client sync. object
 * rebuilds its engine whenever the snapshot, the aspect catalog or the limits change, and caches
 * one result per key. stopped clears both, so nothing carries into the next server session.
 */
package vellenix.aspect.recipe;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.sync.ServerAspectData;

/** The server's recipe_aspect_inputs snapshot and the recipe objects inferred from it. */
public final class RecipeAspects {
    private static final ResourceLocation LEGACY = new ResourceLocation("thaumcraft", "legacy");
    /** Null until the first reload and again after the server stops. */
    private static volatile RecipeAspectData data;
    /**
     * Built on first use rather than in the reload, because the first reload runs before the
     * server config is loaded and would fix the default limits for the whole session.
     */
    private static Engine engine;
    /**
     * Bundles the engine with the inputs it was built from, so object can tell when it is stale.
     * It also holds the per-key results made with that engine; Optional.empty marks a key that
     * inferred to null.
     */
    private record Engine(RecipeAspectData data, AspectCatalog catalog, InferenceLimits limits, RecipeAspectEngine engine,
            Map<RecipeAspectData.Key, Optional<AspectAmounts>> objects) { }

    private RecipeAspects() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static synchronized void stopped(ServerStoppedEvent event) {
        data = null;
        engine = null;
    }

    public static RecipeAspectData data() {
        var current = data;
        if (current == null) throw new IllegalStateException("Recipe aspect inputs have not loaded");
        return current;
    }

    /**
     * Matches AspectCalculationData.recipeObject, so the client replica shows what the server
     * computes: each key is inferred on a fork and cached, callers get a copy, and no result is
     * null.
     */
    public static synchronized AspectAmounts object(RecipeAspectData.Key key) {
        var current = data(); var catalog = TCAspects.catalog(); var limits = InferenceLimits.server();
        // Identity checks on data and catalog catch any reload or catalog swap. The limits compare
        // by value, since server builds a new record on every call.
        if (engine == null || engine.data() != current || engine.catalog() != catalog || !engine.limits().equals(limits)) {
            engine = new Engine(current, catalog, limits,
                    new RecipeAspectEngine(current, catalog, Map.of(), PotionAspects::decorate, limits), new HashMap<>());
        }
        var built = engine.engine();
        // A null inference is cached as Optional.empty, so that key is not inferred again.
        return engine.objects().computeIfAbsent(key, k -> Optional.ofNullable(built.fork().object(k)))
                .map(AspectAmounts::copy).orElse(null);
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "recipe_aspect_inputs"); }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Thrown before data is replaced, so the previous snapshot stays in use.
            if (!files.containsKey(LEGACY)) throw new IllegalArgumentException("Missing recipe aspect snapshot");
            // The legacy snapshot first, then the rest by id text: the order AspectCalculationData
            // reads the captured files in, so both sides merge the same snapshot.
            var pieces = new ArrayList<RecipeAspectData>();
            // decode throws on a malformed file as well, before data changes.
            pieces.add(RecipeAspectJson.decode(files.get(LEGACY)));
            files.entrySet().stream().filter(entry -> !entry.getKey().equals(LEGACY))
                    .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                    .forEach(entry -> pieces.add(RecipeAspectJson.decode(entry.getValue())));
            // CRAFTING recipes are removed after merging, so they drop out of every
            // recipe_aspect_inputs file, not only the legacy one.
            var loaded = RuntimeCraftingAspects.withoutPresetCrafting(RecipeAspectInputs.merge(pieces));
            data = loaded;
            // Capture follows the assignment, so raw files are recorded for clients only when the
            // snapshot decoded without error.
            ServerAspectData.capture("recipe_aspect_inputs", files);
            VelleNix.LOGGER.info("Loaded {} legacy aspect registrations and {} legacy recipes from {} recipe aspect files",
                    loaded.registrations().size(), loaded.recipes().size(), files.size());
        }
    }
}
