// Stand-in for Minecraft's TagLoader (host): reads tags/<folder>/**.json of every pack, lowest first, and resolves them against a registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static here, while the game's TagLoader is an instance; vanilla tags come from the fixed tables
 * below rather than from a pack, and only for the blocks, items and fluids folders.
 */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private TagLoader() {}

    /** The vanilla pack's block tags, as far as the stand-in's blocks (Blocks) are in them. */
    private static final Map<String, List<String>> VANILLA_BLOCK_TAGS = Map.of(
            "dirt", List.of("dirt", "grass_block"),
            "logs_that_burn", List.of("oak_log"),
            "logs", List.of("#logs_that_burn"),
            "leaves", List.of("oak_leaves"),
            "crops", List.of("wheat"),
            "enchantment_power_provider", List.of("bookshelf"),
            "fire", List.of("fire", "soul_fire"),
            "beds", List.of(),
            "wooden_doors", List.of("oak_door"),
            "doors", List.of("#wooden_doors"));

    /** The vanilla pack's item tags that hold other tags; no item of the stand-in's is in them itself. */
    private static final Map<String, List<String>> VANILLA_ITEM_TAGS = Map.of("logs_that_burn", List.of(), "logs", List.of("#logs_that_burn"));

    /** The vanilla pack's fluid tags, as far as the stand-in's fluids (Fluids) are in them. */
    private static final Map<String, List<String>> VANILLA_FLUID_TAGS = Map.of("water", List.of("water"));

    /**
     * Files hold {"replace": bool, "values": [id, "#tag", {"id", "required"}]}. A tag naming a required
     * entry that does not exist is left out, as in the game.
     */
    public static <V> Map<TagKey<V>, Set<V>> load(ResourceManager resources, IForgeRegistry<V> registry, String folder) {
        Map<ResourceLocation, List<JsonElement>> declared = new TreeMap<>();
        // The game's own pack is read first; the stand-in's part of it is the vanilla block tags of its blocks.
        if (folder.equals("fluids")) VANILLA_FLUID_TAGS.forEach((tag, values) -> values.forEach(value -> declared.computeIfAbsent(new ResourceLocation(tag), ignored -> new ArrayList<>()).add(new com.google.gson.JsonPrimitive(value))));
        // An item tag is declared even when empty, so the tags that include it resolve.
        if (folder.equals("items")) VANILLA_ITEM_TAGS.forEach((tag, values) -> declared.computeIfAbsent(new ResourceLocation(tag), ignored -> new ArrayList<>())
                .addAll(values.stream().map(com.google.gson.JsonPrimitive::new).toList()));
        // A block tag is declared even when none of the stand-in's blocks is in it (beds), so the tags that include it resolve.
        if (folder.equals("blocks")) VANILLA_BLOCK_TAGS.forEach((tag, values) -> declared.computeIfAbsent(new ResourceLocation(tag), ignored -> new ArrayList<>())
                .addAll(values.stream().map(com.google.gson.JsonPrimitive::new).toList()));
        resources.m_214160_("tags/" + folder, id -> id.m_135815_().endsWith(".json")).forEach((file, stack) -> {
            String path = file.m_135815_();
            ResourceLocation tag = new ResourceLocation(file.m_135827_(), path.substring(folder.length() + 6, path.length() - ".json".length()));
            for (Resource resource : stack) {
                try (Reader reader = resource.m_215508_()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    List<JsonElement> values = declared.computeIfAbsent(tag, ignored -> new ArrayList<>());
                    if (json.has("replace") && json.get("replace").getAsBoolean()) values.clear();
                    json.getAsJsonArray("values").forEach(values::add);
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read tag {} from {}", tag, resource.m_215506_(), e);
                }
            }
        });
        Map<ResourceLocation, Set<V>> resolved = new HashMap<>();
        declared.keySet().forEach(tag -> resolve(tag, declared, registry, resolved, new HashSet<>()));
        ForgeRegistry<V> target = (ForgeRegistry<V>) registry;
        Map<TagKey<V>, Set<V>> tags = new HashMap<>();
        resolved.forEach((tag, values) -> { if (values != null) tags.put(TagKey.m_203882_(target.key(), tag), values); });
        return tags;
    }

    private static <V> Set<V> resolve(ResourceLocation tag, Map<ResourceLocation, List<JsonElement>> declared, IForgeRegistry<V> registry,
                                      Map<ResourceLocation, Set<V>> resolved, Set<ResourceLocation> visiting) {
        if (resolved.containsKey(tag)) return resolved.get(tag);
        if (!declared.containsKey(tag) || !visiting.add(tag)) return null;
        Set<V> values = new LinkedHashSet<>();
        for (JsonElement entry : declared.get(tag)) {
            String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            boolean required = !entry.isJsonObject() || !entry.getAsJsonObject().has("required") || entry.getAsJsonObject().get("required").getAsBoolean();
            Set<V> found = id.startsWith("#") ? resolve(new ResourceLocation(id.substring(1)), declared, registry, resolved, visiting)
                    : registry.containsKey(new ResourceLocation(id)) ? Set.of(registry.getValue(new ResourceLocation(id))) : null;
            if (found != null) values.addAll(found);
            else if (required) {
                LOGGER.error("Tag {} names {}, which does not exist; the tag is left out", tag, id);
                values = null;
                break;
            }
        }
        visiting.remove(tag);
        resolved.put(tag, values);
        return values;
    }
}
