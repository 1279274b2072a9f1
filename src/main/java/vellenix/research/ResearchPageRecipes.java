/*
 * Decodes the book-only display recipes into an immutable key-to-entry map and answers lookups on
 * it. decode builds the map and rejects unknown types, duplicate keys and block lists that do not
 * fill the stated size. bundled hands out the map of the current display snapshot. validate walks
 * every page's recipe tree, so a missing display key fails up front rather than when a reader
 * later calls require.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Recipe displays that exist only for the book (pages reference them with class "display"), such
 * as TC4's multiblock constructions: {"key": K, "type": "compound", "aspects": {...},
 * "size": [width, height, depth], "blocks": [recipe element, ...], "output": stack?}, blocks listed layer by layer
 * from the bottom, each layer row by row.
 */
public class ResearchPageRecipes {
    /**
     * bundled hands this out while no display snapshot exists, so callers never get null.
     */
    private static final ResearchPageRecipes EMPTY = new ResearchPageRecipes(Map.of());

    public record Entry(String key, Definition definition) {}

    public sealed interface Definition permits Compound {}

    /** output, when given, is what the construction makes; the book links the stack to it. */
    public record Compound(Map<String, Integer> aspects, Blocks blocks, Optional<ResearchDefinition.Stack> output) implements Definition {
        /**
         * Copied into an unmodifiable LinkedHashMap, so the source's aspect order is kept and
         * later edits to the caller's map do not show here.
         */
        public Compound { aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects)); }
    }

    /** One element per cell: index = (y * depth + z) * width + x. */
    public record Blocks(int width, int height, int depth, List<ResearchPage.Recipe> elements) {
        /**
         * For width 3, height 2 and depth 3 there must be 18 elements; the cell at x 1, y 1, z 2
         * sits at (1 * 3 + 2) * 3 + 1 = 16.
         */
        public Blocks {
            elements = List.copyOf(elements);
            // The product is taken as long, so a huge size cannot overflow int and happen to equal
            // the list length.
            if (width < 1 || height < 1 || depth < 1 || (long) width * height * depth != elements.size())
                throw new IllegalArgumentException("Compound size does not match its blocks");
        }
    }

    private final Map<String, Entry> entries;

    private ResearchPageRecipes(Map<String, Entry> entries) { this.entries = entries; }

    public static ResearchPageRecipes decode(JsonArray source) {
        LinkedHashMap<String, Entry> entries = new LinkedHashMap<>();
        for (JsonElement element : source) {
            JsonObject json = element.getAsJsonObject();
            String key = json.get("key").getAsString();
            Definition definition = switch (json.get("type").getAsString()) {
                case "compound" -> {
                    LinkedHashMap<String, Integer> aspects = new LinkedHashMap<>();
                    if (json.has("aspects"))
                        json.getAsJsonObject("aspects").entrySet().forEach(e -> aspects.put(e.getKey(), e.getValue().getAsInt()));
                    // size must hold at least three numbers, read as width, height and depth; the
                    // Blocks constructor then checks them against the block count.
                    JsonArray size = json.getAsJsonArray("size");
                    ArrayList<ResearchPage.Recipe> blocks = new ArrayList<>();
                    json.getAsJsonArray("blocks").forEach(block -> blocks.add(ResearchPage.recipe(block)));
                    yield new Compound(aspects, new Blocks(size.get(0).getAsInt(), size.get(1).getAsInt(),
                            size.get(2).getAsInt(), blocks),
                            json.has("output") ? Optional.of(ResearchCatalog.stack(json.get("output"))) : Optional.empty());
                }
                default -> throw new IllegalArgumentException("Unknown page recipe type " + json.get("type"));
            };
            // putIfAbsent keeps the first entry, but a repeated key fails the whole decode instead
            // of being ignored.
            if (entries.putIfAbsent(key, new Entry(key, definition)) != null)
                throw new IllegalArgumentException("Duplicate page recipe " + key);
        }
        return new ResearchPageRecipes(Collections.unmodifiableMap(entries));
    }

    public static ResearchPageRecipes bundled() {
        ResearchDefinitions.Snapshot snapshot = ResearchDefinitions.display();
        return snapshot == null ? EMPTY : snapshot.recipes();
    }

    public Entry require(String key) {
        return Optional.ofNullable(entries.get(key)).orElseThrow(() -> new IllegalArgumentException("Unknown page recipe " + key));
    }

    /** Every "display" reference on a page, however nested, must name a recipe here. */
    public void validate(ResearchPages pages) {
        for (List<ResearchPage> entry : pages.entries().values())
            for (ResearchPage page : entry) check(page.recipe());
    }

    /**
     * Only display references are checked. References to other sources and leaf recipes pass,
     * while sequences and ore lists are searched recursively.
     */
    private void check(ResearchPage.Recipe recipe) {
        if (recipe instanceof ResearchPage.Reference reference && reference.source().equals("display"))
            reference.keys().forEach(this::require);
        else if (recipe instanceof ResearchPage.Sequence sequence) sequence.elements().forEach(this::check);
        else if (recipe instanceof ResearchPage.Ore ore) ore.elements().forEach(this::check);
    }
}
