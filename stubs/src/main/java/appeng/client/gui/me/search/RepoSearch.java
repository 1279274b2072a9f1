// Stand-in for AE2's RepoSearch (host): the terminal's search text as a predicate over entries, with each entry's result cached by serial until the text changes (AeAspectSearchMixin's target).
package appeng.client.gui.me.search;

import it.unimi.dsi.fastutil.longs.Long2BooleanMap;
import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import appeng.menu.me.common.GridInventoryEntry;

public class RepoSearch {
    private String searchString = "";
    private Predicate<GridInventoryEntry> search = entry -> true;
    private final Long2BooleanMap cache = new Long2BooleanOpenHashMap();

    public String getSearchString() { return searchString; }

    public void setSearchString(String searchString) {
        if (searchString.equals(this.searchString)) return;
        this.searchString = searchString;
        search = fromString(searchString);
        cache.clear();
    }

    /** Every word must match: "@word" a part of the mod id, any other a part of the name, ignoring case. */
    private Predicate<GridInventoryEntry> fromString(String value) {
        // Only "@" is special here; AE2 also searches tooltips with "#".
        List<String> words = List.of(value.toLowerCase(Locale.ROOT).trim().split("\\s+"));
        return entry -> words.stream().allMatch(word -> word.isEmpty()
                || (word.startsWith("@") ? entry.getWhat().getModId().toLowerCase(Locale.ROOT).contains(word.substring(1))
                : entry.getWhat().getDisplayName().getString().toLowerCase(Locale.ROOT).contains(word)));
    }

    public boolean accepts(GridInventoryEntry entry) {
        if (cache.containsKey(entry.getSerial())) return cache.get(entry.getSerial());
        boolean accepted = search.test(entry);
        cache.put(entry.getSerial(), accepted);
        return accepted;
    }
}
