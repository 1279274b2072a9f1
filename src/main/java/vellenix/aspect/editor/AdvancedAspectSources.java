/*
 * At construction, loads the one advanced-inference file from each of three directories of an
 * AspectDataSet, then answers membership questions against it. Items are checked by matching
 * decoded ItemAspectRules, entities by exact id, and blocks by id plus block-state properties. A
 * missing file leaves its list empty, so every query against that list answers false.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.sync.AspectDataSet;

/**
 * Tells which targets take their aspects from advanced inference: the thaumcraft:advanced_inference
 * file that inference adds to a directory of the data set.
 */
public class AdvancedAspectSources {
	private static final String FILE = "thaumcraft:advanced_inference";
	private final List<ItemAspectRule> items;
	private final List<JsonObject> entities;
	private final List<JsonObject> blocks;

	public AdvancedAspectSources(AspectDataSet files, AspectCatalog catalog) {
		var item = files.directory("item_aspects").get(FILE);
		// Item rows are decoded with the catalog through ItemAspectJson, while entity and block
		// rows are kept as raw JSON objects.
		items = item == null ? List.of() : ItemAspectJson.decodeKnown(item, catalog, AspectRegistryTargets::item);
		entities = rows(files.directory("entity_aspects").get(FILE));
		blocks = rows(files.directory("block_aspects").get(FILE));
	}

	/** Rows under "entries", the field every entity_aspects and block_aspects file uses. */
	private static List<JsonObject> rows(JsonElement file) {
		// A file without an "entries" array, or with a row that is not an object, throws here and
		// fails construction.
		return file == null ? List.of() : file.getAsJsonObject().getAsJsonArray("entries").asList().stream().map(JsonElement::getAsJsonObject).toList();
	}

	public boolean item(String id, Predicate<String> hasTag, CompoundTag nbt) { return items.stream().anyMatch(rule -> rule.matches(id, hasTag, nbt)); }

	public boolean entity(String id) { return entities.stream().anyMatch(row -> row.has("entity") && row.get("entity").getAsString().equals(id)); }

	/**
	 * A row matches when every property it lists has that value in the state; a row without
	 * properties matches every state.
	 */
	public boolean block(String id, Map<String, String> properties) {
		// Example: the row {block: minecraft:furnace, properties: {lit: "true"}} matches a lit
		// furnace whatever its facing, but not an unlit one. A state that lacks the property gives
		// null, which never equals the row's value.
		return blocks.stream().anyMatch(row -> row.has("block") && row.get("block").getAsString().equals(id) && (!row.has("properties")
				|| row.getAsJsonObject("properties").entrySet().stream().allMatch(e -> Objects.equals(properties.get(e.getKey()), e.getValue().getAsString()))));
	}
}
