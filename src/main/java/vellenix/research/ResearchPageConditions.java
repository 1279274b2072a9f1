/*
 * Drops from a copy of the book's page data each page whose Forge conditions fail, leaving the
 * source untouched. The nested page lists of every entry are filtered in place, and
 * ResearchPageAdditions.recount runs only after every list has been filtered.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/** Pages may carry Forge "conditions"; the server keeps a page only while they hold. */
public final class ResearchPageConditions {
    private ResearchPageConditions() {}

    /** Returns a copy without failing pages; kept pages lose the tested field. */
    public static JsonObject materialize(JsonObject source, Predicate<JsonObject> conditions) {
        JsonObject result = source.deepCopy();
        for (JsonElement entry : result.getAsJsonArray("pages")) {
            // Gson's asList is a view backed by the array, so removeIf edits the copy; a page with
            // no conditions is kept as it is.
            entry.getAsJsonObject().getAsJsonArray("pages").asList().removeIf(page -> {
                JsonObject row = page.getAsJsonObject();
                if (!row.has("conditions")) return false;
                if (!conditions.test(row)) return true;
                row.remove("conditions");
                return false;
            });
        }
        ResearchPageAdditions.recount(result);
        return result;
    }
}
