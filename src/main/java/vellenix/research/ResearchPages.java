/*
 * Decodes each research entry's page list into an immutable map in source order and filters it for
 * a reader. decode enforces unique keys and page ids that are unique across the whole book.
 * validate then ties every key to the catalog, and visible hides pages whose research or aspects
 * the reader lacks.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The pages of each research entry, by research key, as [{"key": K, "pages": [page, ...]}]. */
public class ResearchPages {
    private static final ResearchPages EMPTY = new ResearchPages(Map.of());

    private final Map<String, List<ResearchPage>> entries;

    private ResearchPages(Map<String, List<ResearchPage>> entries) {
        this.entries = entries;
    }

    /** A key listed twice, or a page id used twice in the whole book, is an error. */
    public static ResearchPages decode(JsonArray source) {
        LinkedHashMap<String, List<ResearchPage>> entries = new LinkedHashMap<>();
        // Shared by all entries, so the same page id under two different research keys is also
        // rejected.
        HashSet<String> ids = new HashSet<>();
        for (JsonElement element : source) {
            JsonObject entry = element.getAsJsonObject();
            String key = entry.get("key").getAsString();
            ArrayList<ResearchPage> pages = new ArrayList<>();
            for (JsonElement page : entry.getAsJsonArray("pages")) {
                ResearchPage decoded = ResearchPage.decode(page.getAsJsonObject());
                if (!ids.add(decoded.id())) throw new IllegalArgumentException("Duplicate research page id " + decoded.id());
                pages.add(decoded);
            }
            // Each page list is stored as an unmodifiable copy, so it cannot be changed through
            // the map.
            if (entries.putIfAbsent(key, List.copyOf(pages)) != null)
                throw new IllegalArgumentException("Duplicate research pages for " + key);
        }
        return new ResearchPages(Collections.unmodifiableMap(entries));
    }

    /** The pages this side displays; none before research data arrives. */
    public static ResearchPages bundled() {
        ResearchDefinitions.Snapshot snapshot = ResearchDefinitions.display();
        // The snapshot is read on each call, so the result follows whatever display data is
        // current.
        return snapshot == null ? EMPTY : snapshot.pages();
    }

    /** Every entry must belong to a research of the catalog. */
    public void validate(ResearchCatalog catalog) {
        entries.keySet().forEach(catalog::require);
    }

    public Map<String, List<ResearchPage>> entries() { return entries; }

    public List<ResearchPage> require(String key) {
        List<ResearchPage> pages = entries.get(key);
        if (pages == null) throw new IllegalArgumentException("No research pages for " + key);
        return pages;
    }

    /**
     * The pages a reader sees: a page tied to another research shows once that research is complete,
     * and a page listing aspects shows once every one of them is discovered.
     */
    public List<ResearchPage> visible(String key, Predicate<String> complete, Map<String, Integer> discovered) {
        // An unknown key gives an empty list. Only the keys of discovered matter: with discovered
        // {ignis: 0}, a page listing ignis still shows, and a page listing no aspects always
        // passes this filter.
        return entries.getOrDefault(key, List.of()).stream()
                .filter(page -> page.research().map(complete::test).orElse(true))
                .filter(page -> discovered.keySet().containsAll(page.aspects().keySet()))
                .toList();
    }
}
