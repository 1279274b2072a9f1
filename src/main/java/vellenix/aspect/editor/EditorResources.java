/*
 * Loads editor definitions and pack override files from the server's resources and keeps the
 * results in two volatile fields, read through overrides, server, block and entity. load reads
 * aspect_editor JSON, adds rows migrated from aspect_overrides, and filters the result to known
 * aspects and targets. It then checks registry ids and only after that publishes the definitions;
 * clear resets both fields to empty.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.sync.ServerAspectData;

import thaumcraft.api.data.PackDataProblems;

public class EditorResources {
    /**
     * Being volatile, a reload's replacement object is seen by readers on other threads.
     */
    private static volatile EditorDefinitions server = EditorDefinitions.EMPTY;
    private static volatile AspectOverrides overrides = AspectOverrides.EMPTY;

    public static AspectOverrides overrides() {
        return overrides;
    }

    /**
     * The key is parsed on every test, so a malformed tag string throws from
     * ResourceLocation.parse.
     */
    public static Predicate<String> entityTags(EntityType<?> type) {
        return key -> type.m_204039_(TagKey.m_203882_(Registries.f_256939_, ResourceLocation.parse(key)));
    }

    public static Predicate<String> blockTags(BlockState state) {
        return key -> state.m_204336_(BlockTags.create(ResourceLocation.parse(key)));
    }

    public static EditorDefinitions server() {
        return server;
    }

    public static void clear() {
        server = EditorDefinitions.EMPTY;
        overrides = AspectOverrides.EMPTY;
    }

    public static EditorDefinitions load(ResourceManager manager) {
        TreeMap<ResourceLocation, JsonElement> files = new TreeMap<>();
        manager.m_214159_("aspect_editor", id -> id.m_135815_().endsWith(".json")).forEach((id, resource) -> {
            try (BufferedReader reader = resource.m_215508_()) {
                String path = id.m_135815_();
                // Strips the folder prefix and the ".json" suffix, so
                // mymod:aspect_editor/ores.json is stored as mymod:ores.
                files.put(new ResourceLocation(id.m_135827_(), path.substring(
                        "aspect_editor/".length(), path.length() - 5)), JsonParser.parseReader(reader));
            } catch (IOException error) {
                // The exception escapes forEach and aborts load, leaving server unchanged.
                throw new IllegalArgumentException("Cannot load aspect editor resource " + id, error);
            }
        });
        ServerAspectData.capture("aspect_editor", files);
        ArrayList<JsonElement> sources = new ArrayList<>(files.values());
        // Rows migrated from override files come after the editor files in the list handed to
        // merge.
        sources.addAll(loadOverrides(manager));
        EditorDefinitions definitions = EditorDefinitions.merge(sources)
                .filtered(TCAspects.catalog(), AspectRegistryTargets::editor);
        // Validation runs before the assignment, so a bad id keeps the previous definitions.
        // overrides has already been replaced by loadOverrides at this point.
        validate(definitions);
        server = definitions;
        return definitions;
    }

    /**
     * A failure in one file is recorded as a problem and that file is skipped, instead of failing
     * the whole load.
     */
    private static List<JsonElement> loadOverrides(ResourceManager manager) {
        ArrayList<String> problems = new ArrayList<>();
        List<String> packs = manager.m_7536_().map(PackResources::m_5542_).toList();
        TreeMap<ResourceLocation, JsonElement> inputs = new TreeMap<>();
        manager.m_214159_("aspect_overrides", id -> id.m_135815_().endsWith(".json")).forEach((id, resource) -> {
            String pack = resource.m_215506_();
            try (BufferedReader reader = resource.m_215508_()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                json.addProperty("_tc4_pack", pack);
                // The rank is the pack's position in the manager's pack list, or -1 when the pack
                // is not in that list.
                json.addProperty("_tc4_rank", packs.indexOf(pack));
                inputs.put(ResourceLocation.parse(id.m_135827_() + ":" + id.m_135815_().substring(
                        "aspect_overrides/".length(), id.m_135815_().length() - 5)), json);
            } catch (Exception error) {
                problems.add(pack + " / " + id + ": " + error.getMessage());
            }
        });
        TreeMap<String, JsonElement> named = new TreeMap<>();
        inputs.forEach((id, json) -> named.put(id.toString(), json));
        // Reads the named overrides against the aspect catalog and AspectRegistryTargets.editor,
        // sending read problems to the same list.
        overrides = AspectOverrides.read(named, TCAspects.catalog(), AspectRegistryTargets::editor, problems::add);
        List<JsonElement> migrated = EditorDefinitions.migrated(inputs.values(), problems::add);
        // Replaces the problems stored under aspect_overrides with this load's list.
        PackDataProblems.replace("aspect_overrides", problems);
        ServerAspectData.capture("aspect_overrides", inputs);
        // Maps keys such as "block_aspects/mymod:stone" to the id of the pack that supplied each
        // file, across all seven data folders.
        JsonObject origins = new JsonObject();
        for (String directory : List.of("item_aspects", "item_bonus_aspects", "block_aspects", "entity_aspects",
                "entity_aspect_contributions", "block_scan_targets", "aspect_editor")) {
            manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).forEach((id, resource) -> {
                String path = id.m_135815_();
                origins.addProperty(directory + "/" + id.m_135827_() + ":"
                        + path.substring(directory.length() + 1, path.length() - 5), resource.m_215506_());
            });
        }
        ServerAspectData.capture("aspect_source_packs", Map.of(ResourceLocation.parse("thaumcraft:origins"), origins));
        return migrated;
    }

    /**
     * Keys have the form kind:namespace:path and are split at the first colon, so
     * "item:minecraft:stick" gives kind item and id minecraft:stick. A key with no colon makes
     * substring throw, and kinds other than these three pass unchecked.
     */
    public static void validate(EditorDefinitions definitions) {
        definitions.validateAspects(TCAspects.catalog());
        for (String key : definitions.entries().keySet()) {
            int separator = key.indexOf(':');
            String kind = key.substring(0, separator);
            var id = new ResourceLocation(key.substring(separator + 1));
            if (kind.equals("item") && (!ForgeRegistries.ITEMS.containsKey(id) || id.toString().equals("minecraft:air")))
                throw new IllegalArgumentException("Unknown item " + id);
            if (kind.equals("block") && !ForgeRegistries.BLOCKS.containsKey(id))
                throw new IllegalArgumentException("Unknown block " + id);
            if (kind.equals("entity") && !ForgeRegistries.ENTITY_TYPES.containsKey(id))
                throw new IllegalArgumentException("Unknown entity " + id);
        }
    }

    /**
     * Matches tags through the block registry's TagKey, then converts the matched value to amounts
     * with the aspect catalog.
     */
    public static Optional<AspectAmounts> block(BlockState state) {
        String id = ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString();
        return server.resolve("block", id, tag ->
                        state.m_204336_(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(tag))))
                .map(v -> EditorDefinitions.amounts(v, TCAspects.catalog()));
    }

    /**
     * A direct lookup by the "entity:" key, with no tag matching.
     */
    public static Optional<AspectAmounts> entity(EntityType<?> type) {
        return server.get("entity:" + ForgeRegistries.ENTITY_TYPES.getKey(type))
                .map(v -> EditorDefinitions.amounts(v, TCAspects.catalog()));
    }
}
