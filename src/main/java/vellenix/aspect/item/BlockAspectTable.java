/*
 * Parses block_aspects JSON files into a flat list of rows, each holding a block id, a set of
 * required state properties and its aspects. It answers which aspects a block in a given state
 * has. Parsing finishes in the constructor, and resolve merges every matching row, so a row with
 * few properties and one with many can both contribute.
 */
package vellenix.aspect.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/**
 * Explicit block aspects from block_aspects files:
 * {"format": 1, "entries": [{"block": "minecraft:stone", "properties": {"axis": "y"},
 * "aspects": {"terra": 2}}]}. "properties" may be left out; a row then covers every state.
 */
public class BlockAspectTable {
    private record Row(String block, Map<String, String> properties, AspectAmounts aspects) {
        /**
         * A row's properties need only be a subset of the state's: an empty map matches every
         * state, and a property the state lacks never matches.
         */
        boolean matches(String id, Map<String, String> state) {
            return block.equals(id) && properties.entrySet().stream().allMatch(e -> Objects.equals(state.get(e.getKey()), e.getValue()));
        }
    }

    /**
     * Filled only by the constructor and not changed afterwards.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Rows for blocks {@code knownBlocks} refuses are dropped, and aspects the catalog cannot find
     * are left out. A malformed row fails the whole table.
     */
    public BlockAspectTable(Collection<JsonElement> files, AspectCatalog catalog, Predicate<String> knownBlocks) {
        for (var json : files) {
            JsonObject root = json.getAsJsonObject();
            // Every file must declare format 1; one that does not fails the whole table.
            if (!root.has("format") || root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported block aspect format");
            for (var element : root.getAsJsonArray("entries")) {
                var row = element.getAsJsonObject();
                String block = row.get("block").getAsString();
                var properties = new TreeMap<String, String>();
                if (row.has("properties")) row.getAsJsonObject("properties").entrySet().forEach(e -> properties.put(e.getKey(), e.getValue().getAsString()));
                var aspects = new AspectAmounts();
                row.getAsJsonObject("aspects").entrySet().forEach(e -> {
                    // Only whole numbers from 0 to 10000 pass; intValueExact throws on fractions.
                    int amount = e.getValue().getAsBigDecimal().intValueExact();
                    if (amount < 0 || amount > 10_000) throw new IllegalArgumentException("Invalid aspect amount for " + block);
                    catalog.find(e.getKey()).ifPresent(aspect -> aspects.merge(aspect, amount));
                });
                // The known-block test comes after parsing, so a malformed row fails the table
                // even when its block is absent.
                if (knownBlocks.test(block)) rows.add(new Row(block, Map.copyOf(properties), aspects));
            }
        }
    }

    /**
     * Every row matching the state is merged, keeping the larger amount, so the result does not
     * depend on file order. Empty when no row matches; a matching row with no aspects gives an
     * empty result, stating the block has none.
     */
    public Optional<AspectAmounts> resolve(String block, Map<String, String> properties) {
        // Stays null until a row matches, which tells "no row" apart from "a row with no aspects".
        AspectAmounts result = null;
        for (var row : rows) {
            if (!row.matches(block, properties)) continue;
            if (result == null) result = new AspectAmounts();
            // Example: a row {terra 2} for every state and a row {terra 1, ordo 3} for axis y give
            // a y-axis block terra 2 and ordo 3.
            result.merge(row.aspects());
        }
        return Optional.ofNullable(result);
    }
}
