/*
 * Fills in an id for every page that lacks one, walking each entry's "pages" array in order and
 * building the id from the namespace, the entry's "key" and the page's position. Pages that
 * already carry an id keep it, and the JSON is changed in place.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Older page files gave pages no ids. Links, anchors and amendments address pages by id, so each
 * page without one gets "<namespace>:<research>/page_<index>", its position in its entry.
 */
public final class BookDefinitionMigration {
    private BookDefinitionMigration() {}

    /**
     * Every entry must be an object with a string "key" and a "pages" array; otherwise the Gson
     * calls below throw.
     */
    public static void upgradeMissingIds(JsonArray entries, String namespace) {
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            String key = entry.get("key").getAsString();
            JsonArray pages = entry.getAsJsonArray("pages");
            for (int index = 0; index < pages.size(); index++) {
                JsonObject page = pages.get(index).getAsJsonObject();
                // The index counts every page, including those that keep their id; the third page
                // of entry "alchemy" under namespace "thaumcraft" becomes
                // "thaumcraft:alchemy/page_2".
                if (!page.has("id")) page.addProperty("id", namespace + ":" + key + "/page_" + index);
            }
        }
    }
}
