// Stand-in for Minecraft's RegistryDataLoader (host): fills a world's datapack registries from its packs (biomes, placed features, damage types) and binds their tags.
package net.minecraft.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.registries.ForgeRegistry;

public final class RegistryDataLoader {

    private RegistryDataLoader() {}

    /**
     * Host side: at a world's load the entries come from data/<ns>/<registry path>/<id>.json; each
     * reload binds the registries' tags from data/<ns>/tags/<registry path>/.
     */
    public static void load(ResourceManager resources, boolean entries) {
        // The stand-in has no vanilla pack, so the game's biomes it names (plains, the world's default, among them) and vanilla's members of its biome tags are built in.
        Map<ResourceLocation, Biome> biomes = new LinkedHashMap<>();
        Biomes.vanilla().forEach(biome -> biomes.put(biome.m_135782_(), new Biome()));
        // The biome JSON is ignored, so every loaded biome is a blank Biome; the game decodes its
        // climate, effects, spawns and features.
        load(resources, entries, Registries.f_256952_, json -> new Biome(), biomes, BiomeTags.vanilla());
        // Only the feature id is read, while the game's placed feature also decodes its placement
        // modifiers.
        load(resources, entries, Registries.f_256988_, json -> new PlacedFeature(new ResourceLocation(json.get("feature").getAsString())), Map.of(), Map.of());
        // Only message_id is read, while the game's damage type also has scaling, exhaustion and
        // optional effects.
        load(resources, entries, Registries.f_268580_, json -> new DamageType(json.get("message_id").getAsString()), Map.of(), Map.of());
    }

    private static <T> void load(ResourceManager resources, boolean entries, ResourceKey<Registry<T>> key, Function<JsonObject, T> decoder, Map<ResourceLocation, T> builtIn,
                                 Map<TagKey<T>, List<ResourceKey<T>>> builtInTags) {
        ForgeRegistry<T> registry = ForgeRegistry.create(key);
        String folder = key.m_135782_().m_135815_();
        if (entries) {
            Map<ResourceLocation, T> loaded = new LinkedHashMap<>(builtIn);
            resources.m_214159_(folder, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
                String path = file.m_135815_();
                ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 1, path.length() - ".json".length()));
                loaded.put(id, decoder.apply(read(resource)));
            });
            registry.replaceEntries(loaded);
        }
        Map<TagKey<T>, Set<T>> tags = new HashMap<>(TagLoader.load(resources, registry, folder));
        builtInTags.forEach((tag, members) -> {
            Set<T> values = new HashSet<>(tags.getOrDefault(tag, Set.of()));
            members.forEach(member -> { T value = registry.getValue(member.m_135782_()); if (value != null) values.add(value); });
            tags.put(tag, values);
        });
        registry.bindTags(tags);
    }

    private static JsonObject read(Resource resource) {
        try (Reader reader = resource.m_215508_()) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
