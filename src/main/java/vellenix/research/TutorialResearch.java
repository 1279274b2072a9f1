/*
 * Returns a deep copy of a research JSON document with tutorial entries filtered out. An entry
 * marked isTutorial or tutorialMirror is dropped when tutorial is absent, or when it has
 * conditions that the enabled predicate rejects. When tutorial is absent, the TUTORIAL category is
 * also dropped whole. Entries mirroring removed keys are then removed as well. Relation arrays,
 * parentMirrors and research-linked pages are cleaned of removed keys. In both modes, top-level
 * pages keyed by removed research are dropped, suggestedResearch keeps only surviving keys, and
 * the page counts are recalculated.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public final class TutorialResearch {
    private TutorialResearch() {}

    /**
     * With tutorial present, only conditional tutorial or mirror entries that fail the predicate
     * are removed. Relations and linked pages are left untouched.
     */
    public static JsonObject materialize(JsonObject source, Predicate<JsonObject> enabled) {
        return materialize(source, true, enabled);
    }

    static JsonObject materialize(JsonObject source, boolean tutorialPresent, Predicate<JsonObject> enabled) {
        // The copy keeps the caller's source unchanged while entries are deleted through
        // iterators.
        var result = source.deepCopy();
        var removed = new HashSet<String>();
        var present = new HashSet<String>();
        var categories = result.getAsJsonArray("categories");
        var categoryIterator = categories.iterator();
        while (categoryIterator.hasNext()) {
            var category = categoryIterator.next().getAsJsonObject();
            // The TUTORIAL category is removed only when tutorial is absent. Its entries are
            // recorded as removed first, so the cleanup passes below see them.
            var removeCategory = !tutorialPresent && "TUTORIAL".equals(category.get("key").getAsString());
            var entries = category.getAsJsonArray("research").iterator();
            while (entries.hasNext()) {
                var entry = entries.next().getAsJsonObject();
                var key = entry.get("key").getAsString();
                if (removeCategory || unavailable(entry, tutorialPresent, enabled)) {
                    removed.add(key);
                    entries.remove();
                } else {
                    present.add(key);
                }
            }
            if (removeCategory) categoryIterator.remove();
        }
        if (!tutorialPresent && !removed.isEmpty()) {
            removeDanglingMirrors(categories, removed);
            // Mirror removal can add keys that were counted as present earlier, so those keys are
            // taken back out.
            present.removeAll(removed);
            for (var category : categories) {
                for (var entry : category.getAsJsonObject().getAsJsonArray("research")) {
                    var object = entry.getAsJsonObject();
                    for (var relation : List.of("parents", "parentsHidden", "parentsAny", "siblings")) {
                        var element = object.get(relation);
                        if (element != null && element.isJsonArray()) {
                            element.getAsJsonArray().asList().removeIf(value -> removed.contains(value.getAsString()));
                        }
                    }
                    var mirrors = object.get("parentMirrors");
                    if (mirrors != null && mirrors.isJsonObject()) {
                        // A parentMirrors pair is dropped if either its key or its value names
                        // removed research.
                        mirrors.getAsJsonObject().entrySet().removeIf(value -> removed.contains(value.getKey())
                            || removed.contains(value.getValue().getAsString()));
                    }
                }
            }
        }
        // This runs in both modes, so pages keyed by any removed entry disappear even when
        // tutorial is present.
        result.getAsJsonArray("pages").asList().removeIf(page -> removed.contains(page.getAsJsonObject().get("key").getAsString()));
        if (!tutorialPresent && !removed.isEmpty()) {
            for (var pageSet : result.getAsJsonArray("pages")) {
                pageSet.getAsJsonObject().getAsJsonArray("pages").asList().removeIf(page -> {
                    var research = page.getAsJsonObject().get("research");
                    // Pages with no research field, or a JSON null one, are kept.
                    return research != null && !research.isJsonNull() && removed.contains(research.getAsString());
                });
            }
        }
        for (var category : categories) {
            for (var entry : category.getAsJsonObject().getAsJsonArray("research")) {
                var object = entry.getAsJsonObject();
                // Only suggestions still in present survive. In tutorial-present mode, present
                // holds every entry that was kept.
                if (object.has("suggestedResearch")) {
                    var filtered = new JsonArray();
                    for (var suggestion : object.getAsJsonArray("suggestedResearch")) {
                        if (present.contains(suggestion.getAsString())) filtered.add(suggestion);
                    }
                    object.add("suggestedResearch", filtered);
                }
            }
        }
        // Recounting runs last, after all pages and entries have been pruned.
        ResearchPageAdditions.recount(result);
        return result;
    }

    private static boolean unavailable(JsonObject entry, boolean tutorialPresent, Predicate<JsonObject> enabled) {
        var tutorial = entry.has("isTutorial") && entry.get("isTutorial").getAsBoolean();
        var mirror = entry.has("tutorialMirror") && entry.get("tutorialMirror").getAsBoolean();
        // For example, with tutorial present, an isTutorial entry that has conditions and fails
        // the predicate is removed. The same entry without conditions is kept whatever the
        // predicate says. Entries that are neither tutorial nor mirror are always kept.
        return (tutorial || mirror) && (!tutorialPresent || entry.has("conditions") && !enabled.test(entry));
    }

    // Repeats until no row mirrors a removed key, since each removal can orphan further mirrors.
    private static void removeDanglingMirrors(JsonArray categories, Set<String> removed) {
        boolean changed;
        do {
            changed = false;
            for (var category : categories) {
                var entries = category.getAsJsonObject().getAsJsonArray("research").iterator();
                while (entries.hasNext()) {
                    var entry = entries.next().getAsJsonObject();
                    var mirror = entry.get("mirrorOf");
                    // Only a primitive mirrorOf counts. Its key joins the caller's removed set, so
                    // the later scrubbing also covers cascaded removals.
                    if (mirror != null && mirror.isJsonPrimitive() && removed.contains(mirror.getAsString())) {
                        removed.add(entry.get("key").getAsString());
                        entries.remove();
                        changed = true;
                    }
                }
            }
        } while (changed);
    }
}
