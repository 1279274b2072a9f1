/*
 * Declares a tag membership test that can also list an item's tags. snapshot builds one from a map
 * of tag ids to member item ids. It does this by inverting that map into item-to-tags sets, so
 * tags and test each need one hash lookup.
 */
package vellenix.aspect.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Item tag membership, tested as (item id, tag id), that can also list an item's tags, so a
 * resolver can index its tag rules by tag instead of testing every rule against every item.
 */
public interface ItemTagLookup extends BiPredicate<String, String> {
    /** The tag ids that hold the item; empty for an unknown item. */
    Iterable<String> tags(String item);

    /**
     * A frozen lookup from tag id to member item ids, so a worker thread can test membership
     * without touching the live registry. Later changes to the groups do not reach it.
     */
    static ItemTagLookup snapshot(Map<String, Set<String>> groups) {
        var collected = new HashMap<String, Set<String>>();
        // The tag-to-items map is inverted. For example, {"logs": {"a", "b"}} becomes a → {logs}
        // and b → {logs}.
        groups.forEach((tag, items) -> items.forEach(item -> collected.computeIfAbsent(item, ignored -> new HashSet<>()).add(tag)));
        var byItem = new HashMap<String, Set<String>>();
        collected.forEach((item, tags) -> byItem.put(item, Set.copyOf(tags)));
        // Both the sets and the outer map are immutable copies, so the lookup can be shared across
        // threads.
        var frozen = Map.copyOf(byItem);
        return new ItemTagLookup() {
            // An unknown item yields an empty set in both methods.
            @Override public Iterable<String> tags(String item) { return frozen.getOrDefault(item, Set.of()); }
            @Override public boolean test(String item, String tag) { return frozen.getOrDefault(item, Set.of()).contains(tag); }
        };
    }
}
