/*
 * Parses one book text rule file and applies its corrections to translated strings. decode builds
 * the record from JSON and requires a non-empty find and a count of at least 1. apply checks the
 * exact number of occurrences for each matching patch before replacing anything, so a patch only
 * acts on text that has the shape it expects. protect is parsed and kept, but apply does not use
 * it.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * One book_text rule file: literal corrections to translations of the listed languages, and
 * phrases the typography must leave alone. Example:
 * {"languages":["zh_cn"],"protect":["Thaumcraft"],"patches":[{"keys":["tc.research_text.X"],
 * "find":"旧","replace":"新","count":1}]}
 */
public record BookTextPatches(List<String> languages, List<String> protect, List<Patch> patches) {
    /** count is how many times find must occur in the text; any other number skips the patch. */
    public record Patch(List<String> keys, String find, String replace, int count) {
    }

    public static BookTextPatches decode(JsonObject json) {
        List<Patch> patches = new ArrayList<>();
        if (json.has("patches")) for (JsonElement element : json.getAsJsonArray("patches")) {
            JsonObject patch = element.getAsJsonObject();
            String find = patch.get("find").getAsString();
            // A missing count means find must occur exactly once.
            int count = patch.has("count") ? patch.get("count").getAsInt() : 1;
            // An empty find matches everywhere and would never let the scan move on.
            if (find.isEmpty() || count < 1) throw new IllegalArgumentException("Invalid book text patch: " + patch);
            patches.add(new Patch(strings(patch, "keys"), find, patch.get("replace").getAsString(), count));
        }
        // protect defaults to empty and a missing patches array gives a file with no patches, but
        // a missing languages array makes strings fail.
        return new BookTextPatches(strings(json, "languages"), json.has("protect") ? strings(json, "protect") : List.of(), List.copyOf(patches));
    }

    private static List<String> strings(JsonObject json, String key) {
        List<String> values = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray(key)) values.add(element.getAsString());
        return List.copyOf(values);
    }

    /**
     * Applies, in order, each patch for this key, when the file covers the locale. A patch whose
     * find does not occur exactly count times (without overlap) is skipped with a warning, which
     * usually means the translation changed under it.
     */
    public String apply(String locale, String key, String source, Consumer<String> warn) {
        if (!languages.contains(locale)) return source;
        for (Patch patch : patches) {
            if (!patch.keys().contains(key)) continue;
            int found = 0;
            // Each search resumes after the end of the previous match, so matches never overlap:
            // find "aa" in "aaa" counts 1, not 2.
            for (int at = source.indexOf(patch.find()); at >= 0; at = source.indexOf(patch.find(), at + patch.find().length())) found++;
            if (found != patch.count()) {
                warn.accept("Book text patch for " + key + " (" + locale + ") expected " + patch.count() + " of \"" + patch.find() + "\", found " + found);
                continue;
            }
            // String.replace also works left to right without overlap, so it changes exactly the
            // occurrences counted above. Later patches see the text as earlier patches left it.
            source = source.replace(patch.find(), patch.replace());
        }
        return source;
    }
}
