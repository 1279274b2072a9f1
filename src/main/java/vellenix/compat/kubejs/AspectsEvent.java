/*
 * Collects aspect definitions from KubeJS server scripts as JSON rows grouped by target directory,
 * then writes each group as a generated datapack file. register must run first because it sets the
 * shared handler that generate uses; generate posts a fresh event only when scripts listen and
 * emits one format-1 file per directory. Script-facing methods check IDs against registries and
 * aspect amounts against the aspect catalog, throwing IllegalArgumentException before anything is
 * appended. Override rows are also run through the override parsers, so bad entries fail while the
 * script runs. export separately dumps resolved item aspects and sorted research keys per
 * category.
 */
package vellenix.compat.kubejs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;
import dev.latvian.mods.kubejs.server.DataExport;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.ItemNbtPredicate;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDefinitions;

public class AspectsEvent extends EventJS {
    private static EventHandler handler;
    /**
     * Keeps directories in the order scripts first touched them, so files are added in that order;
     * each array is written out unchanged as the file's entries.
     */
    private final Map<String, JsonArray> directories = new LinkedHashMap<>();

    public static void register(EventGroup group) {
        handler = group.server("aspects", () -> AspectsEvent.class);
    }

    public static void generate(DataPackEventJS pack) {
        // The handler field is only assigned in register, so that must have been called before
        // this.
        if (!handler.hasListeners()) return;
        var event = new AspectsEvent();
        handler.post(event);
        event.directories.forEach((dir, rows) -> {
            var file = new JsonObject();
            file.addProperty("format", 1);
            file.add("entries", rows);
            // A directory such as item_aspects becomes kubejs:item_aspects/thaumcraft_scripts.
            pack.addJson(ResourceLocation.parse("kubejs:" + dir + "/thaumcraft_scripts"), file);
        });
    }

    static JsonObject checkedAmounts(JsonObject input) {
        var json = new JsonObject();
        // Amounts are validated against the TCAspects catalog, and the resulting name-to-amount
        // pairs are copied into one flat JSON object.
        AspectOverrides.quantities(input, TCAspects.catalog(), false).forEach(json::addProperty);
        return json;
    }

    private void append(String directory, JsonObject row) {
        // The array for a directory is created when its first row arrives.
        directories.computeIfAbsent(directory, ignored -> new JsonArray()).add(row);
    }

    static String id(String raw) {
        var parsed = ResourceLocation.m_135820_(raw);
        // An explicit namespace is required, so "stone" is rejected even if it parses, while
        // "minecraft:stone" comes back in its parsed string form.
        if (parsed == null || !raw.contains(":")) throw new IllegalArgumentException("Expected namespaced ID: " + raw);
        return parsed.toString();
    }

    static JsonArray quantities(JsonObject input) {
        var result = new JsonArray();
        // Turns the flat amounts object into an array of {aspect, amount} objects in the same
        // order.
        checkedAmounts(input).entrySet().forEach(amount -> {
            var value = new JsonObject();
            value.addProperty("aspect", amount.getKey());
            value.add("amount", amount.getValue());
            result.add(value);
        });
        return result;
    }

    private static String target(String kind, String raw) {
        boolean tag = raw.startsWith("#");
        // With kind "item", "#forge:ingots" yields "item_tag:forge:ingots" and "minecraft:stone"
        // yields "item:minecraft:stone".
        return (tag ? kind + "_tag" : kind) + ":" + id(tag ? raw.substring(1) : raw);
    }

    private void base(String directory, String raw, JsonObject nbt, JsonObject amounts) {
        boolean tag = raw.startsWith("#");
        String id = id(tag ? raw.substring(1) : raw);
        // Only plain items are checked against the registry; tag IDs are accepted as written.
        if (!tag && !AspectRegistryTargets.item(id))
            throw new IllegalArgumentException("Unknown item " + id);
        var row = new JsonObject();
        var items = new JsonArray();
        // Tag rows list the wildcard "*" as their item and carry the tag in required_tag instead.
        items.add(tag ? "*" : id);
        row.add("items", items);
        if (tag)
            row.addProperty("required_tag", id);
        if (nbt != null)
            row.add("nbt", new ItemNbtPredicate(nbt).json());
        row.add("aspects", quantities(amounts));
        append(directory, row);
    }

    public void item(String item, JsonObject aspects) { base("item_aspects", item, null, aspects); }

    /**
     * Since base accepts a leading '#', both item and this alias take tags.
     */
    public void items(String itemOrTag, JsonObject aspects) { item(itemOrTag, aspects); }

    public void itemNbt(String item, JsonObject nbt, JsonObject aspects) { base("item_aspects", item, nbt, aspects); }

    public void bonus(String itemOrTag, JsonObject aspects) { base("item_bonus_aspects", itemOrTag, null, aspects); }

    public void block(String block, JsonObject aspects) {
        if (!AspectRegistryTargets.block(id(block)))
            throw new IllegalArgumentException("Unknown block " + block);
        var row = new JsonObject();
        // Unlike item rows, the raw string is stored rather than the normalized ID, and aspects
        // stay a flat object.
        row.addProperty("block", block);
        row.add("aspects", checkedAmounts(aspects));
        append("block_aspects", row);
    }

    public void entity(String entity, JsonObject aspects) {
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(ResourceLocation.parse(id(entity))))
            throw new IllegalArgumentException("Unknown entity " + entity);
        // Empty aspects are rejected here; clearing goes through override rows instead.
        if (aspects.size() == 0)
            throw new IllegalArgumentException("Entity base aspects are empty; use overrideEntry to clear a target");
        var row = new JsonObject();
        row.addProperty("entity", entity);
        // The legacy fields are filled from the entity string, with variant "any", an empty
        // qualifier and merging into base aspects.
        row.addProperty("legacy_name", entity);
        row.addProperty("variant", "any");
        row.addProperty("legacy_qualifier", "");
        row.addProperty("merge_base", true);
        row.add("aspects", quantities(aspects));
        append("entity_aspects", row);
    }

    public void override(String item, JsonObject aspects) { set(target("item", item), null, aspects); }

    public void overrideNbt(String item, JsonObject nbt, JsonObject aspects) { set(target("item", item), nbt, aspects); }

    public void overrideEntityTag(String tag, JsonObject aspects) {
        set("entity_tag:" + id(tag.startsWith("#") ? tag.substring(1) : tag), null, aspects);
    }

    /**
     * Clearing is an override whose set object is empty.
     */
    public void clear(String item) { override(item, new JsonObject()); }

    public void adjust(String item, JsonObject changes) {
        // Copying first keeps the script's own object free of the added target field.
        var row = changes.deepCopy();
        row.addProperty("target", target("item", item));
        overrideEntry(row);
    }

    public void overrideEntry(JsonObject row) {
        // Rows with legacy_order are checked by building EditorDefinitions from their set amounts;
        // longValueExact throws if the order is fractional or exceeds a long. Other rows go
        // through AspectOverrides.parse. Either result is discarded, so only the thrown exceptions
        // matter.
        if (row.has("legacy_order"))
            new EditorDefinitions(Map.of(row.get("target").getAsString(), AspectOverrides.quantities(
                    row.getAsJsonObject("set"), TCAspects.catalog(), false)), row.get("legacy_order").getAsBigDecimal().longValueExact());
        else
            AspectOverrides.parse(row, 0, 0, "kubejs", "server_scripts", 0, TCAspects.catalog(), AspectRegistryTargets::editor);
        // A deep copy is stored so later script edits to the row cannot change the recorded entry.
        append("aspect_overrides", row.deepCopy());
    }

    private void set(String target, JsonObject nbt, JsonObject aspects) {
        var row = new JsonObject();
        row.addProperty("target", target);
        row.add("set", aspects);
        if (nbt != null) row.add("nbt", nbt);
        overrideEntry(row);
    }

    public static void export(DataExport output) {
        var rows = new JsonObject();
        for (Item item : ForgeRegistries.ITEMS) {
            if (item == Items.f_41852_) continue;
            var stack = new ItemStack(item);
            var amounts = new JsonObject();
            // Items whose aspects do not resolve still get an entry, as an empty object under
            // their registry ID.
            ItemStackAspects.resolve(stack).ifPresent(a -> EditorDefinitions.values(a).forEach(amounts::addProperty));
            rows.add(ForgeRegistries.ITEMS.getKey(item).toString(), amounts);
        }
        output.addJson("thaumcraft/item_aspects.json", rows);
        var research = ResearchDefinitions.server();
        // Research keys are exported only when server research definitions exist, and each
        // category's keys are sorted.
        if (research != null) {
            var keys = new JsonObject();
            for (var category : research.catalog().categories()) {
                var entries = new JsonArray();
                category.research().stream().map(ResearchDefinition::key).sorted().forEach(entries::add);
                keys.add(category.key(), entries);
            }
            output.addJson("thaumcraft/research_keys.json", keys);
        }
    }
}
