/*
 * Holds validated aspect quantities per editor target together with an order number, and converts
 * them to and from a JSON form with format 1. decode feeds the constructor, which checks every
 * key, aspect name and amount. merge decodes several files and lets higher order values replace
 * whole entries. migrated rewrites legacy_order rows into that same encoded form so they can be
 * merged too. resolve answers a lookup by exact target first and tag entries second.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/** Immutable editor definitions: aspect quantities keyed by target. */
public class EditorDefinitions {
	public static final int MAX_ENTRIES = 16_384;
	public static final int MAX_AMOUNT = 10_000;
	public static final EditorDefinitions EMPTY = new EditorDefinitions(Map.of(), 0);

	private final Map<String, Map<String, Integer>> entries;
	/**
	 * Non-negative; merge keeps the largest order of its inputs.
	 */
	private final long order;

	public EditorDefinitions(Map<String, Map<String, Integer>> entries, long order) {
		// Checks count and order before copying. Zero amounts pass the checks but are not stored,
		// so a key whose amounts are all zero keeps an empty map.
		if (entries.size() > MAX_ENTRIES || order < 0) throw new IllegalArgumentException("Too many edits or invalid order");
		var copy = new LinkedHashMap<String, Map<String, Integer>>();
		entries.forEach((key, amounts) -> {
			validateKey(key);
			if (amounts.size() > 1024) throw new IllegalArgumentException("Too many aspects");
			var values = new LinkedHashMap<String, Integer>();
			amounts.forEach((aspect, n) -> {
				if (aspect == null || !aspect.matches("(?:[a-z0-9_.-]+:)?[a-z0-9_/.-]+") || aspect.length() > 64
					|| n == null || n < 0 || n > MAX_AMOUNT)
					throw new IllegalArgumentException("Invalid aspect quantity");
				if (n > 0) values.put(aspect, n);
			});
			copy.put(key, Collections.unmodifiableMap(values));
		});
		this.entries = Collections.unmodifiableMap(copy);
		this.order = order;
	}

	public Map<String, Map<String, Integer>> entries() { return entries; }
	public long order() { return order; }
	public Optional<Map<String, Integer>> get(String key) { return Optional.ofNullable(entries.get(key)); }

	/**
	 * Scans every entry and keeps the last match in map order, which after merge is the order of
	 * last definition. The prefix is kind plus _tag:, so with kind item, item_tag:minecraft:logs
	 * is tested as minecraft:logs.
	 */
	public Optional<Map<String, Integer>> tag(String kind, Predicate<String> contains) {
		Map<String, Integer> found = null;
		for (var e : entries.entrySet()) {
			if (e.getKey().startsWith(kind + "_tag:") && contains.test(e.getKey().substring(kind.length() + 5))) found = e.getValue();
		}
		return Optional.ofNullable(found);
	}

	/**
	 * An exact entry wins even when its map is empty, so it hides any tag entry for the same
	 * target.
	 */
	public Optional<Map<String, Integer>> resolve(String kind, String id, Predicate<String> tags) {
		var exact = get(kind + ":" + id);
		return exact.isPresent() ? exact : tag(kind, tags);
	}

	/**
	 * Passes every stored aspect name to catalog.require, unlike amounts and filtered, which skip
	 * names that find cannot resolve.
	 */
	public void validateAspects(AspectCatalog catalog) {
		entries.values().forEach(v -> v.keySet().forEach(catalog::require));
	}

	public static AspectAmounts amounts(Map<String, Integer> values, AspectCatalog catalog) {
		var result = new AspectAmounts();
		// Aspect names that catalog.find does not resolve are dropped without notice.
		values.forEach((a, n) -> catalog.find(a).ifPresent(aspect -> result.add(aspect, n)));
		return result;
	}

	/**
	 * Drops entries whose target no longer exists and aspects the catalog does not know, keeping
	 * key order and the order number. A target whose aspects all go stays as an empty map. Kind is
	 * the text before the first colon, such as item_tag.
	 */
	public EditorDefinitions filtered(AspectCatalog catalog, BiPredicate<String, String> exists) {
		var result = new LinkedHashMap<String, Map<String, Integer>>();
		entries.forEach((key, values) -> {
			int split = key.indexOf(':');
			if (!exists.test(key.substring(0, split), key.substring(split + 1))) return;
			var known = new LinkedHashMap<String, Integer>();
			values.forEach((aspect, n) -> {
				if (catalog.find(aspect).isPresent()) known.put(aspect, n);
			});
			result.put(key, known);
		});
		return new EditorDefinitions(result, order);
	}

	public static Map<String, Integer> values(AspectAmounts amounts) {
		var values = new LinkedHashMap<String, Integer>();
		// Only positive amounts are kept, keyed by the aspect's tag.
		amounts.view().forEach((a, n) -> { if (n > 0) values.put(a.tag(), n); });
		return values;
	}

	/**
	 * Requires kind, namespace and path, as in item:minecraft:stick or block_tag:minecraft:logs,
	 * within 300 characters.
	 */
	public static void validateKey(String key) {
		if (key == null || key.length() > 300
			|| !key.matches("(?:item|block|entity|item_tag|block_tag|entity_tag):[a-z0-9_.-]+:[a-z0-9_/.-]+"))
			throw new IllegalArgumentException("Invalid editor target");
	}

	/**
	 * Produces the form decode reads: format, order and an entries object mapping each target to
	 * its aspect amounts.
	 */
	public JsonObject encode() {
		var root = new JsonObject();
		root.addProperty("format", 1);
		root.addProperty("order", order);
		var rows = new JsonObject();
		entries.forEach((key, values) -> {
			var row = new JsonObject();
			values.forEach(row::addProperty);
			rows.add(key, row);
		});
		root.add("entries", rows);
		return root;
	}

	public static EditorDefinitions decode(JsonElement input) {
		var root = input.getAsJsonObject();
		if (root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported editor format");
		var result = new LinkedHashMap<String, Map<String, Integer>>();
		root.getAsJsonObject("entries").entrySet().forEach(e -> {
			var values = new LinkedHashMap<String, Integer>();
			// intValueExact rejects fractional or out-of-range amounts; range and name checks
			// follow in the constructor.
			e.getValue().getAsJsonObject().entrySet().forEach(v -> values.put(v.getKey(), v.getValue().getAsBigDecimal().intValueExact()));
			result.put(e.getKey(), values);
		});
		return new EditorDefinitions(result, root.get("order").getAsBigDecimal().longValueExact());
	}

	/** Converts legacy_order rows into single-entry encoded definitions, sorted by legacy_index. */
	public static List<JsonElement> migrated(Collection<JsonElement> files, Consumer<String> errors) {
		// Non-object files and those without an entries array are skipped. Each legacy row becomes
		// its own single-target definition whose order is the row's legacy_order, and a bad row is
		// reported and skipped.
		var result = new ArrayList<JsonElement>();
		for (var value : files) {
			if (!value.isJsonObject() || !value.getAsJsonObject().has("entries")
				|| !value.getAsJsonObject().get("entries").isJsonArray()) continue;
			for (var entry : value.getAsJsonObject().getAsJsonArray("entries")) {
				if (!entry.isJsonObject() || !entry.getAsJsonObject().has("legacy_order")) continue;
				try {
					var row = entry.getAsJsonObject();
					var target = row.get("target").getAsString();
					var amounts = new LinkedHashMap<String, Integer>();
					row.getAsJsonObject("set").entrySet().forEach(e ->
						amounts.put(e.getKey(), e.getValue().getAsBigDecimal().intValueExact()));
					var legacy = new EditorDefinitions(Map.of(target, amounts), row.get("legacy_order").getAsBigDecimal().longValueExact());
					var encoded = legacy.encode();
					// legacy_index defaults to 0 and is ignored by decode, so the encoded rows can
					// go straight to merge.
					encoded.addProperty("legacy_index", row.has("legacy_index")
						? row.get("legacy_index").getAsBigDecimal().intValueExact() : 0);
					result.add(encoded);
				} catch (RuntimeException error) {
					errors.accept("legacy_order: " + error.getMessage());
				}
			}
		}
		// Rows from all files end up ordered by ascending legacy_index.
		result.sort(Comparator.comparingInt(row -> row.getAsJsonObject().get("legacy_index").getAsInt()));
		return result;
	}

	public static EditorDefinitions merge(Collection<JsonElement> files) {
		// Any undecodable file throws and stops the whole merge. Files are applied in ascending
		// order, so for the same target a later file's map replaces the earlier one whole instead
		// of combining aspects: order 3 with {ignis:2} then order 5 with {aqua:1} gives {aqua:1}
		// and order 5.
		var parsed = files.stream().map(EditorDefinitions::decode).sorted(Comparator.comparingLong(EditorDefinitions::order)).toList();
		var result = new LinkedHashMap<String, Map<String, Integer>>();
		long order = 0;
		for (var file : parsed) {
			order = Math.max(order, file.order);
			// Removing first moves a redefined key to the end, in the order of the file that last defined it.
			file.entries.forEach((k, v) -> { result.remove(k); result.put(k, v); });
		}
		// The merged map is validated again, so more than MAX_ENTRIES distinct targets across all
		// files throws.
		return new EditorDefinitions(result, order);
	}
}
