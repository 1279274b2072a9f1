package vellenix.aspect.recipe;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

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
        return new RecipeAspectData(source.registrations(),
                source.recipes().stream().filter(recipe -> recipe.kind() != RecipeAspectData.Kind.CRAFTING).toList(),
                source.items());
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() { super(new Gson(), "crafting_aspect_inputs"); }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Only thaumcraft:runtime is read, as AspectCalculationData does; the whole directory
            // is still captured so the client's copy matches the server's.
            var loaded = files.containsKey(RUNTIME) ? RecipeAspectJson.decode(files.get(RUNTIME)) : null;
            data = loaded;
            ServerAspectData.capture("crafting_aspect_inputs", files);
            VelleNix.LOGGER.info("Loaded {} runtime crafting aspect recipes for {} items",
                    loaded == null ? 0 : loaded.recipes().size(), loaded == null ? 0 : loaded.items().size());
        }
    }
}
