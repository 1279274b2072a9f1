/*
 * Builds and checks the catalog of research entries from JSON and serves lookups over it. decode
 * turns a JSON array of categories into Category records, decodeCategory and decodeEntry build
 * each ResearchDefinition, and the small helpers read strings, optional values, arrays, string
 * maps and item stacks. The constructor then checks the whole set: unique keys, matching
 * categories, known aspects, and mirror chains that resolve. After that it keeps an immutable
 * key-to-definition map. find, require and original read only that map, and original follows
 * mirror references to the entry they finally point at.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.util.GsonHelper;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.RecipeAspectData;

import thaumcraft.api.research.ResearchPresentation;

public class ResearchCatalog {

	/**
	 * A named group of research rows. The four-argument constructor takes the source modid from
	 * ResearchOrigins.namespace of the icon.
	 */
	public record Category(String key, String icon, String background, List<ResearchDefinition> research,
			String modId) {
		public Category(String key, String icon, String background, List<ResearchDefinition> research) {
			this(key, icon, background, research, ResearchOrigins.namespace(icon));
		}

		/**
		 * Copies the row list so later changes to the caller's list do not reach the category. The
		 * modid must be non-null and use only lowercase letters, digits, underscore, dot or
		 * hyphen.
		 */
		public Category {
			research = List.copyOf(research);
			if (modId == null || !modId.matches("[a-z0-9_.-]+"))
				throw new IllegalArgumentException("Invalid research category source modid");
		}
	}

	/**
	 * Categories in display priority order, sorted once in the constructor.
	 */
	private final List<Category> categories;
	/**
	 * Every research row keyed by its key, in the order the input categories and rows were given,
	 * not in sorted order.
	 */
	private final Map<String, ResearchDefinition> definitions;

	public ResearchCatalog(List<Category> categories, AspectCatalog aspects) {
		// Known categories come first in this order; any other category sorts after them.
		List<String> order = List.of("BASICS", "THAUMATURGY", "ALCHEMY", "ARTIFICE", "GOLEMANCY", "ELDRITCH");
		// The sort is stable, so unlisted keys keep their input order after the six known ones.
		// For example, input [X, ALCHEMY, BASICS] gives indices 6, 2, 0 and sorts to [BASICS,
		// ALCHEMY, X].
		this.categories = categories.stream()
				.sorted(Comparator.comparingInt(c -> {
					int index = order.indexOf(c.key());
					return index < 0 ? order.size() : index;
				})).toList();
		HashSet<String> categoryKeys = new HashSet<>();
		LinkedHashMap<String, ResearchDefinition> rows = new LinkedHashMap<>();
		// Walks the unsorted parameter list, so rows enter the map in input order.
		for (Category category : categories) {
			if (!categoryKeys.add(category.key()))
				throw new IllegalArgumentException("Duplicate research category " + category.key());
			for (ResearchDefinition row : category.research()) {
				// Each row must name the category that contains it; a row listing "ALCHEMY" inside
				// BASICS is rejected.
				if (!row.category().equals(category.key()))
					throw new IllegalArgumentException("Mismatched research category");
				if (rows.putIfAbsent(row.key(), row) != null)
					throw new IllegalArgumentException("Duplicate research " + row.key());
				// Every aspect id a row refers to goes through aspects.require. This covers costs,
				// note seeds, note layout cells, aspect triggers and icon aspects.
				row.aspects().keySet().forEach(aspects::require);
				row.noteSeeds().inner().forEach(aspects::require);
				row.noteSeeds().negative().forEach(aspects::require);
				row.noteLayout().ifPresent(layout -> layout.cells().values().forEach(cell -> {
					if (cell.aspect() != null)
						aspects.require(cell.aspect());
				}));
				row.triggers().aspects().ifPresent(ids -> ids.forEach(aspects::require));
				row.display().iconAspect().ifPresent(aspects::require);
				row.display().icons().forEach(icon -> icon.aspect().ifPresent(aspects::require));
			}
		}
		// The map must be assigned before the loop below, because original and require read
		// definitions.
		this.definitions = Collections.unmodifiableMap(rows);

		for (ResearchDefinition row : all()) {
			// Resolving each mirror here rejects missing targets and mirror cycles when the
			// catalog is built, not later on lookup.
			if (row.mirror())
				original(row.key());
			// Each display link maps a real parent to an entry drawn in its place. The parent must
			// be listed in parents or parentsAny; hidden parents do not count. The target must sit
			// in the same category and resolve to the same original as the parent.
			row.reference().parentMirrors().forEach((parent, target) -> {
				ResearchDefinition mirrored = require(target);
				if (!row.parents().contains(parent) && !row.parentsAny().contains(parent))
					throw new IllegalArgumentException(
							"Display link does not name a parent: " + row.key() + " / " + parent);
				if (!mirrored.category().equals(row.category())
						|| !original(parent).key().equals(original(target).key()))
					throw new IllegalArgumentException(
							"Invalid parent display target: " + row.key() + " / " + target);
			});
		}
	}

	public List<Category> categories() {
		return ResearchPresentation.order(categories);
	}

	public List<ResearchDefinition> all() {
		return List.copyOf(definitions.values());
	}

	public Optional<ResearchDefinition> find(String key) {
		return Optional.ofNullable(definitions.get(key));
	}

	public ResearchDefinition require(String key) {
		return find(key).orElseThrow(() -> new IllegalArgumentException("Unknown research " + key));
	}

	/**
	 * Follows mirror targets until it reaches a non-mirror row. Case A→B→A: seen gets A, then B,
	 * and the repeat of A throws. orElseThrow cannot fire, because mirror() means the target is
	 * present.
	 */
	public ResearchDefinition original(String key) {
		ResearchDefinition row = require(key);
		HashSet<String> seen = new HashSet<>();
		while (row.mirror()) {
			if (!seen.add(row.key()))
				throw new IllegalArgumentException("Cyclic research mirror: " + key);
			row = require(row.reference().target().orElseThrow());
		}
		return row;
	}

	/**
	 * Each array element must be a JSON object; other elements make getAsJsonObject throw.
	 */
	public static ResearchCatalog decode(JsonArray source, AspectCatalog aspects) {
		ArrayList<Category> categories = new ArrayList<>();
		for (JsonElement element : source)
			categories.add(decodeCategory(element.getAsJsonObject()));
		return new ResearchCatalog(categories, aspects);
	}

	/**
	 * The "research" array is required; if it is missing, getAsJsonArray returns null and the loop
	 * fails.
	 */
	static Category decodeCategory(JsonObject category) {
		ArrayList<ResearchDefinition> rows = new ArrayList<>();
		for (JsonElement element : category.getAsJsonArray("research"))
			rows.add(decodeEntry(element.getAsJsonObject()));
		return new Category(string(category, "key"), string(category, "icon"), string(category, "background"), rows,
				ResearchOrigins.modId(category, ResearchOrigins.namespace(string(category, "icon"))));
	}

	private static ResearchDefinition decodeEntry(JsonObject row) {
		// Flag i is set when fields[i] is present and true. Reordering either the array or the
		// enum changes which flag each JSON field sets.
		EnumSet<ResearchDefinition.Flag> flags = EnumSet.noneOf(ResearchDefinition.Flag.class);
		// Field order matches the declaration order of ResearchDefinition.Flag.
		String[] fields = { "isSpecial", "isSecondary", "isRound", "isStub", "isVirtual", "isConcealed",
				"isHidden", "isLost", "isAutoUnlock", "isTutorial", "isGuide" };
		for (int i = 0; i < fields.length; i++)
			if (row.has(fields[i]) && row.get(fields[i]).getAsBoolean())
				flags.add(ResearchDefinition.Flag.values()[i]);
		LinkedHashMap<String, Integer> aspects = new LinkedHashMap<>();
		// Aspects accept two forms. One is an array of {aspect, amount} objects, where a repeated
		// aspect throws. The other is an object of name to amount. A missing field gives an empty
		// map.
		JsonElement aspectData = row.has("aspects") ? row.get("aspects") : new JsonObject();
		if (aspectData.isJsonArray()) {
			for (JsonElement element : aspectData.getAsJsonArray()) {
				JsonObject value = element.getAsJsonObject();
				if (aspects.putIfAbsent(string(value, "aspect"), value.get("amount").getAsInt()) != null)
					throw new IllegalArgumentException("Duplicate research aspect");
			}
		} else {
			aspectData.getAsJsonObject().entrySet().forEach(
					e -> aspects.put(e.getKey(), e.getValue().getAsInt()));
		}
		// displayColumn, displayRow and pageCount are required; a missing one makes row.get return
		// null and fail.
		ResearchDefinition.Display display = new ResearchDefinition.Display(
				row.get("displayColumn").getAsInt(), row.get("displayRow").getAsInt(),
				optional(row, "icon_resource").map(JsonElement::getAsString),
				optional(row, "icon_item").map(ResearchCatalog::stack), row.get("pageCount").getAsInt(),
				array(row, "icons", element -> {
					// Case "item": "minecraft:stone" as a string: stack reads item, metadata and
					// count from the icon object itself.
					JsonObject icon = element.getAsJsonObject();
					// A non-object "item" means the icon object itself describes the stack.
					return new ResearchDefinition.Icon(
							optional(icon, "resource").map(JsonElement::getAsString),
							optional(icon, "item").map(value -> stack(value.isJsonObject() ? value : element)),
							optional(icon, "aspect").map(JsonElement::getAsString));
				}).orElse(List.of()),
				optional(row, "icon_aspect").map(JsonElement::getAsString));
		// Trigger lists stay Optional, so an absent field and an empty array stay distinct.
		ResearchDefinition.Triggers triggers = new ResearchDefinition.Triggers(
				array(row, "itemTriggers", ResearchCatalog::stack),
				array(row, "entityTriggers", JsonElement::getAsString),
				array(row, "aspectTriggers", JsonElement::getAsString));
		// The JSON field "parentsHidden" fills hiddenParents. Missing list fields become empty
		// lists.
		return new ResearchDefinition(string(row, "key"), string(row, "category"), aspects,
				array(row, "parents", JsonElement::getAsString).orElse(List.of()),
				array(row, "parentsHidden", JsonElement::getAsString).orElse(List.of()),
				array(row, "siblings", JsonElement::getAsString).orElse(List.of()), flags,
				GsonHelper.m_13824_(row, "complexity", 1), GsonHelper.m_13824_(row, "warp", 0),
				display, triggers,
				array(row, "parentsAny", JsonElement::getAsString).orElse(List.of()),
				new ResearchDefinition.NoteSeeds(
						array(row, "innerAspects", JsonElement::getAsString).orElse(List.of()),
						array(row, "negativeAspects", JsonElement::getAsString).orElse(List.of())),
				new ResearchDefinition.Reference(
						optional(row, "mirrorOf").map(JsonElement::getAsString),
						stringMap(row, "parentMirrors")),
				row.has("noteLayout")
						? Optional.of(ResearchNoteLayout.decode(row.get("noteLayout")))
						: Optional.empty(),
				ResearchOrigins.modId(row, ResearchOrigins.namespace(string(row, "key"))),
				array(row, "suggestedResearch", JsonElement::getAsString).orElse(List.of()));
	}

	/**
	 * A missing field gives an empty map. Every value must be a JSON string.
	 */
	private static Map<String, String> stringMap(JsonObject object, String field) {
		LinkedHashMap<String, String> values = new LinkedHashMap<>();
		if (object.has(field))
			object.getAsJsonObject(field).entrySet()
					.forEach(e -> values.put(e.getKey(), e.getValue().getAsString()));
		return values;
	}

	/**
	 * Only "item" is required; metadata, count, damageable, nbt and ore are read with GsonHelper
	 * calls that take a fallback or as optionals.
	 */
	static ResearchDefinition.Stack stack(JsonElement source) {
		JsonObject object = source.getAsJsonObject();
		return new ResearchDefinition.Stack(
				new RecipeAspectData.Key(string(object, "item"), GsonHelper.m_13824_(object, "metadata", 0)),
				GsonHelper.m_13824_(object, "count", 1), GsonHelper.m_13855_(object, "damageable", false),
				optional(object, "nbt").map(JsonElement::getAsString),
				optional(object, "ore").map(JsonElement::getAsString));
	}

	/**
	 * Fails with a NullPointerException when the field is absent.
	 */
	private static String string(JsonObject object, String field) {
		return object.get(field).getAsString();
	}

	/**
	 * Treats an explicit JSON null the same as an absent field.
	 */
	private static Optional<JsonElement> optional(JsonObject object, String field) {
		return Optional.ofNullable(object.get(field)).filter(value -> !value.isJsonNull());
	}

	/**
	 * Decodes each element with the given function and returns an immutable list. An absent or
	 * null field gives Optional.empty, not an empty list.
	 */
	private static <T> Optional<List<T>> array(JsonObject object, String field,
			Function<JsonElement, T> decode) {
		return optional(object, field).map(value -> {
			ArrayList<T> values = new ArrayList<>();
			value.getAsJsonArray().forEach(element -> values.add(decode.apply(element)));
			return List.copyOf(values);
		});
	}
}
