/*
 * Loads data-pack override rules that set, add to or remove aspect amounts for item, block and
 * entity targets, then applies the matching ones on top of a base value. read sorts the files and
 * turns each JSON row into a Rule through parse and quantities. It then builds an instance that
 * buckets rules by exact target or by tag kind. A caller passes the rules returned by match to
 * apply, which seeds the totals from the winning set rule or the base, runs every matched add and
 * remove, and clamps the result.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.ItemNbtPredicate;

public final class AspectOverrides {
	/**
	 * set is null when the row had no set object, which is how selection tells an add-or-remove
	 * rule from a replacing one. packOrder holds the file's _tc4_rank, and file with index locate
	 * the row for ordering and for origin().
	 */
	public record Rule(String target, ItemNbtPredicate nbt, Map<String, Integer> set, Map<String, Integer> add,
		List<String> remove, int priority, int packOrder, String pack, String file, int index) {
		/**
		 * Ranks how narrowly a rule aims when choosing the set winner: a rule with an NBT
		 * predicate scores 2, a plain id 1 and a tag target 0. So an item:minecraft:stick rule
		 * with nbt beats one without, which beats an item_tag rule.
		 */
		int specificity() {
			return !nbt.isEmpty() ? 2 : target.startsWith("item_tag:") || target.startsWith("block_tag:")
				|| target.startsWith("entity_tag:") ? 0 : 1;
		}
		public String origin() { return pack + " / " + file + " [" + index + "]"; }
	}
	/**
	 * Sorts by ascending priority, then pack rank, file name and row index. match sorts by it, so
	 * apply runs adds and removes from lowest to highest priority and later rules can undo earlier
	 * ones.
	 */
	private static final Comparator<Rule> ORDER = Comparator.comparingInt(Rule::priority)
		.thenComparingInt(Rule::packOrder).thenComparing(Rule::file).thenComparingInt(Rule::index);
	/**
	 * Specificity comes first, so selection's max picks the most specific set rule and uses ORDER
	 * only to break ties in favour of the higher priority or later row.
	 */
	private static final Comparator<Rule> SET_ORDER = Comparator.comparingInt(Rule::specificity).thenComparing(ORDER);
	public static final AspectOverrides EMPTY = new AspectOverrides(List.of());
	private final Map<String, List<Rule>> exact = new HashMap<>();
	private final Map<String, List<Rule>> tags = new HashMap<>();
	/**
	 * Splits each target at its first colon. A kind ending in _tag files the rule under the bare
	 * kind, so item_tag:minecraft:logs lands in tags under item, while item:minecraft:stick is
	 * keyed by the whole target in exact. Targets need a colon, which parse ensures through
	 * validateKey.
	 */
	public AspectOverrides(List<Rule> rules) {
		for (var rule : rules) {
			int colon = rule.target.indexOf(':');
			var kind = rule.target.substring(0, colon);
			if (kind.endsWith("_tag")) tags.computeIfAbsent(kind.substring(0, kind.length() - 4), k -> new ArrayList<>()).add(rule);
			else exact.computeIfAbsent(rule.target, k -> new ArrayList<>()).add(rule);
		}
	}
	/**
	 * Exact rules count only if their NBT predicate accepts nbt. Tag rules are tested by member
	 * with the text after the first colon, such as minecraft:logs, and skip the NBT test, since
	 * parse allows nbt only on item targets.
	 */
	public List<Rule> match(String kind, String id, Predicate<String> member, CompoundTag nbt) {
		var byId = exact.get(kind + ":" + id);
		var byTag = tags.get(kind);
		if (byId == null && byTag == null) return List.of();
		var result = new ArrayList<Rule>();
		if (byId != null) byId.forEach(rule -> { if (rule.nbt.matches(nbt)) result.add(rule); });
		if (byTag != null) byTag.forEach(rule -> {
			if (member.test(rule.target.substring(rule.target.indexOf(':') + 1))) result.add(rule);
		});
		result.sort(ORDER);
		return result;
	}
	/**
	 * Builds a fresh tag into which each exact item rule's predicate projects parts of nbt; tag
	 * rules take no part.
	 */
	public CompoundTag projectedNbt(String id, CompoundTag nbt) {
		var result = new CompoundTag();
		exact.getOrDefault("item:" + id, List.of()).forEach(rule -> rule.nbt.project(nbt, result));
		return result;
	}
	/**
	 * The base supplier is called only when nothing matched or no matched rule has a set, so a
	 * winning set replaces the base outright.
	 */
	public static Optional<AspectAmounts> apply(List<Rule> matched, Supplier<Optional<AspectAmounts>> base, AspectCatalog catalog) {
		if (matched.isEmpty()) return base.get();
		var winner = selection(matched);
		Map<String, Integer> initial = winner.map(Rule::set)
			.orElseGet(() -> base.get().map(EditorDefinitions::values).orElseGet(Map::of));
		var totals = new LinkedHashMap<String, Long>();
		initial.forEach((tag, amount) -> totals.put(tag, amount.longValue()));
		// Runs in the order of matched, with each rule's adds before its removes, so a removed
		// aspect can come back through a later rule's add. Example: set aqua 8, then add aqua -3
		// and remove ignis, leaves aqua 5.
		for (var rule : matched) {
			rule.add.forEach((tag, amount) -> totals.merge(tag, amount.longValue(), Long::sum));
			rule.remove.forEach(totals::remove);
		}
		var finalValues = new LinkedHashMap<String, Integer>();
		// Sums are held as long before this step. Totals of zero or below drop out and the rest
		// cap at 10,000, so set aqua 4 plus add aqua -6 removes aqua.
		totals.forEach((tag, amount) -> {
			if (amount > 0) finalValues.put(tag, (int) Math.min(10_000, amount));
		});
		return Optional.of(EditorDefinitions.amounts(finalValues, catalog));
	}
	/**
	 * Only rules carrying a set compete; an empty result leaves apply on the base.
	 */
	public static Optional<Rule> selection(List<Rule> rules) {
		return rules.stream().filter(rule -> rule.set != null).max(SET_ORDER);
	}
	/**
	 * Splits target at its first colon into kind and id, so item:minecraft:stick gives kind item
	 * and id minecraft:stick. Every failure throws a runtime exception, which read reports against
	 * the row.
	 */
	public static Rule parse(JsonObject row, int priority, int rank, String pack, String file, int index,
		AspectCatalog catalog, BiPredicate<String, String> exists) {
		var target = row.get("target").getAsString();
		EditorDefinitions.validateKey(target);
		int colon = target.indexOf(':');
		var kind = target.substring(0, colon);
		var id = target.substring(colon + 1);
		if (!exists.test(kind, id)) throw new IllegalArgumentException("unknown target " + target);
		if (row.has("nbt") && !kind.equals("item")) throw new IllegalArgumentException("nbt requires an item ID");
		var nbt = row.has("nbt") ? new ItemNbtPredicate(row.getAsJsonObject("nbt")) : ItemNbtPredicate.EMPTY;
		if (!row.has("set") && !row.has("add") && !row.has("remove"))
			throw new IllegalArgumentException("missing set, add or remove");
		// An empty set object still yields a map, which wins selection and clears every base
		// aspect, whereas a missing set leaves null.
		var set = row.has("set") ? quantities(row.getAsJsonObject("set"), catalog, false) : null;
		var add = row.has("add") ? quantities(row.getAsJsonObject("add"), catalog, true) : Map.<String, Integer>of();
		var remove = new ArrayList<String>();
		// Names in remove are resolved to their canonical tag so they match the keys built by
		// quantities.
		if (row.has("remove")) for (var value : row.getAsJsonArray("remove")) remove.add(catalog.require(value.getAsString()).tag());
		return new Rule(target, nbt, set, add, List.copyOf(remove), priority, rank, pack, file, index);
	}
	/**
	 * signed allows -10,000 to 10,000 for add rows, otherwise 0 to 10,000. intValueExact rejects
	 * fractions and values outside int.
	 */
	public static Map<String, Integer> quantities(JsonObject object, AspectCatalog catalog, boolean signed) {
		var result = new LinkedHashMap<String, Integer>();
		for (var entry : object.entrySet()) {
			var tag = catalog.require(entry.getKey()).tag();
			if (!entry.getValue().isJsonPrimitive() || !entry.getValue().getAsJsonPrimitive().isNumber())
				throw new IllegalArgumentException(tag + " must have an integer quantity");
			int n = entry.getValue().getAsBigDecimal().intValueExact();
			if (n < (signed ? -10_000 : 0) || n > 10_000) throw new IllegalArgumentException("invalid quantity for " + tag);
			// Two keys that resolve to the same tag keep the larger quantity, so 3 and 7 give 7,
			// and -5 and 2 give 2.
			result.merge(tag, n, Math::max);
		}
		return Collections.unmodifiableMap(result);
	}
	/**
	 * Files are read in ascending _tc4_rank and then path. Rows with an id live in identified and
	 * byId across files, so a later file can redefine, patch or drop an id from an earlier one. A
	 * failure goes to errors and skips only its row, or the whole file if a file-level check
	 * fails.
	 */
	public static AspectOverrides read(Map<String, JsonElement> files, AspectCatalog catalog,
		BiPredicate<String, String> exists, Consumer<String> errors) {
		var result = new ArrayList<Rule>();
		var identified = new LinkedHashMap<String, JsonObject>();
		var byId = new LinkedHashMap<String, Rule>();
		var sorted = new ArrayList<>(files.entrySet());
		sorted.sort(Comparator.<Map.Entry<String, JsonElement>>comparingInt(e -> packOrder(e.getValue()))
			.thenComparing(Map.Entry::getKey));
		for (var file : sorted) {
			var pack = file.getKey();
			try {
				var root = file.getValue().getAsJsonObject();
				if (root.has("_tc4_pack")) pack = root.get("_tc4_pack").getAsString();
				if (root.get("format").getAsBigDecimal().intValueExact() != 1) throw new IllegalArgumentException("invalid format");
				int priority = root.has("priority") ? root.get("priority").getAsBigDecimal().intValueExact() : 0;
				int index = 0;
				for (var entry : root.getAsJsonArray("entries")) {
					// The index advances for every row, skipped ones included, so it matches the
					// row's position in the file.
					int rowIndex = index++;
					var key = "[" + rowIndex + "]";
					try {
						var row = entry.getAsJsonObject();
						// Legacy rows are left to EditorDefinitions.migrated.
						if (row.has("legacy_order")) continue;
						var id = row.has("id") ? row.get("id").getAsString() : null;
						if (id != null) {
							key = id;
							if (id.isBlank() || id.length() > 512) throw new IllegalArgumentException("invalid id");
							// A boolean remove deletes the id; an array remove is an ordinary
							// aspect list and falls through to parsing.
							if (row.has("remove") && row.get("remove").isJsonPrimitive() && row.get("remove").getAsBoolean()) {
								identified.remove(id);
								byId.remove(id);
								continue;
							}
							// Top-level fields of the patch row overwrite the stored JSON, so a
							// patch's set replaces the whole earlier set. The patched rule takes
							// the priority, rank, file and index of the patching row, and storing
							// the merged copy lets later patches build on it.
							if (row.has("patch") && row.get("patch").getAsBoolean()) {
								var previous = identified.get(id);
								if (previous == null) throw new IllegalArgumentException("patch references unknown id");
								var patched = previous.deepCopy();
								row.entrySet().forEach(e -> patched.add(e.getKey(), e.getValue()));
								row = patched;
							}
						}
						// Anonymous rules plus identified ones may not reach MAX_ENTRIES, but
						// redefining an id already held does not grow the count.
						if (byId.size() + result.size() >= EditorDefinitions.MAX_ENTRIES && (id == null || !byId.containsKey(id)))
							throw new IllegalArgumentException("too many overrides");
						var rule = parse(row, priority, packOrder(root), pack, file.getKey(), rowIndex, catalog, exists);
						if (id == null) result.add(rule);
						else {
							identified.put(id, row);
							byId.put(id, rule);
						}
					} catch (RuntimeException error) {
						errors.accept(pack + " / " + file.getKey() + " " + key + ": " + error.getMessage());
					}
				}
			} catch (RuntimeException error) {
				errors.accept(pack + " / " + file.getKey() + ": " + error.getMessage());
			}
		}
		// Identified rules are added after the anonymous ones; match re-sorts, so list order does
		// not affect results.
		result.addAll(byId.values());
		return result.isEmpty() ? EMPTY : new AspectOverrides(result);
	}
	private static int packOrder(JsonElement value) {
		return value.isJsonObject() && value.getAsJsonObject().has("_tc4_rank")
			? value.getAsJsonObject().get("_tc4_rank").getAsInt() : 0;
	}
}
