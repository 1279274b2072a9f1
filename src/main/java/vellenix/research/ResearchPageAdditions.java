/*
 * Merges page edits from packs into a research bundle's JSON. apply() works on a deep copy and
 * strips its "additions", "changes" and "replacements" arrays. It indexes each entry's pages array
 * by research key, then appends pages, appends amendment pages built by amendment(), and attaches
 * replacement rules to pages whose text uses() one of the rule's keys. Because the index holds the
 * entries' own arrays, every append lands in the copy. recount() then brings each row's pageCount
 * in line.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Folds what packs add to other research's pages into the bundle's page lists: whole pages,
 * provider notes ("changes") and text replacement rules.
 */
public final class ResearchPageAdditions {
    private ResearchPageAdditions() {}

    /**
     * Returns a copy without additions, changes and replacements:
     * <ul>
     * <li>an addition {"research": K, "pages": [...]} appends its pages to K's entry;</li>
     * <li>a change {"research": K, "id", "kind", "provider", "provider_name", "text", "summary"?}
     * appends an amendment page: a label whose hover names the provider, over the change's text;</li>
     * <li>a replacement rule {"id", "keys": [lang keys], "translations": {...}} joins the
     * text_replacements of every page whose text uses one of its keys.</li>
     * </ul>
     * An entry is created for research that had no pages.
     */
    public static JsonObject apply(JsonObject source) {
        JsonObject result = source.deepCopy();
        // Removing these fields keeps them out of the returned bundle; a field that is absent
        // becomes an empty array.
        JsonArray additions = remove(result, "additions");
        JsonArray changes = remove(result, "changes");
        JsonArray replacements = remove(result, "replacements");
        JsonArray entries = result.getAsJsonArray("pages");
        Map<String, JsonArray> pages = new HashMap<>();
        for (JsonElement entry : entries)
            pages.put(entry.getAsJsonObject().get("key").getAsString(), entry.getAsJsonObject().getAsJsonArray("pages"));
        for (JsonElement element : additions) {
            JsonObject addition = element.getAsJsonObject();
            // Additions run before changes, and both before replacements, so rules also reach
            // pages that packs added and text inside amendments.
            JsonArray target = entry(entries, pages, addition.get("research").getAsString());
            // Pages are deep-copied, so the result shares no page JSON with the additions.
            for (JsonElement page : addition.getAsJsonArray("pages")) target.add(page.deepCopy());
        }
        for (JsonElement element : changes) {
            JsonObject change = element.getAsJsonObject();
            entry(entries, pages, change.get("research").getAsString()).add(amendment(change));
        }
        for (JsonElement element : replacements) {
            JsonObject rule = element.getAsJsonObject();
            Set<String> keys = new HashSet<>();
            // Rule keys are matched exactly against translate values.
            rule.getAsJsonArray("keys").forEach(key -> keys.add(key.getAsString()));
            for (JsonArray list : pages.values())
                for (JsonElement page : list) {
                    JsonObject row = page.getAsJsonObject();
                    if (!row.has("text") || !uses(row.get("text"), keys)) continue;
                    // A page keeps the rules it already had, and each matching rule is appended
                    // once, in rule order.
                    JsonArray rules = row.has("text_replacements") ? row.getAsJsonArray("text_replacements") : new JsonArray();
                    // Each page gets its own copy of the rule, so changing one page's list can't
                    // change another's.
                    rules.add(rule.deepCopy());
                    row.add("text_replacements", rules);
                }
        }
        // Counts are redone after all appends, which also covers entries created for research that
        // had no pages.
        recount(result);
        return result;
    }

    /** Sets each row's pageCount to the pages its entry holds; rows without an entry keep theirs. */
    public static void recount(JsonObject source) {
        Map<String, Integer> counts = new HashMap<>();
        for (JsonElement entry : source.getAsJsonArray("pages"))
            counts.put(entry.getAsJsonObject().get("key").getAsString(), entry.getAsJsonObject().getAsJsonArray("pages").size());
        for (JsonElement category : source.getAsJsonArray("categories"))
            for (JsonElement row : category.getAsJsonObject().getAsJsonArray("research")) {
                Integer count = counts.get(row.getAsJsonObject().get("key").getAsString());
                // A row with an entry is overwritten even if it already had a different count.
                if (count != null) row.getAsJsonObject().addProperty("pageCount", count);
            }
    }

    private static JsonArray remove(JsonObject source, String field) {
        JsonElement value = source.remove(field);
        // A field that is present but is not an array fails here.
        return value == null ? new JsonArray() : value.getAsJsonArray();
    }

    private static JsonArray entry(JsonArray entries, Map<String, JsonArray> pages, String key) {
        // A missing key gets a new entry, appended to the result and indexed, so later edits for
        // the same key land in the same array.
        return pages.computeIfAbsent(key, missing -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("key", missing);
            entry.add("pages", new JsonArray());
            entries.add(entry);
            return entry.getAsJsonArray("pages");
        });
    }

    /** A component whose translate (here, in a child or a localized variant) is one of the keys. */
    private static boolean uses(JsonElement text, Set<String> keys) {
        if (text.isJsonArray()) {
            // An array matches when any child does, and a plain string never matches.
            for (JsonElement child : text.getAsJsonArray()) if (uses(child, keys)) return true;
            return false;
        }
        if (!text.isJsonObject()) return false;
        JsonObject json = text.getAsJsonObject();
        if (json.has("translate") && keys.contains(json.get("translate").getAsString())) return true;
        if (json.has("extra") && uses(json.get("extra"), keys)) return true;
        // Each locale's component under "localized" is searched just like the text itself.
        if (json.has("localized"))
            for (Map.Entry<String, JsonElement> locale : json.getAsJsonObject("localized").entrySet())
                if (uses(locale.getValue(), keys)) return true;
        return false;
    }

    /**
     * The page the book shows for a provider's note. A "continuation" note is dark green, others
     * blue; the book groups notes of one provider and kind.
     */
    private static JsonObject amendment(JsonObject change) {
        String kind = change.get("kind").getAsString();
        boolean continuation = kind.equals("continuation");
        JsonObject heading = new JsonObject();
        heading.addProperty("text", "");
        JsonArray headingParts = new JsonArray();
        JsonObject prefix = new JsonObject();
        // A continuation shows only its own label. Other notes follow the label with the
        // provider's name component.
        prefix.addProperty("translate", continuation ? "thaumcraft.book.amendment.continuation" : "thaumcraft.book.amendment");
        headingParts.add(prefix);
        if (!continuation) headingParts.add(change.get("provider_name").deepCopy());
        heading.add("extra", headingParts);
        JsonObject hover = new JsonObject();
        hover.addProperty("action", "show_text");
        hover.add("contents", heading);
        JsonObject text = new JsonObject();
        text.addProperty("text", "");
        // The colour sits on the root, so the change's text and the trailing newline inherit it
        // unless they set their own.
        text.addProperty("color", continuation ? "dark_green" : "blue");
        JsonArray extra = new JsonArray();
        extra.add(change.get("text").deepCopy());
        JsonObject newline = new JsonObject();
        newline.addProperty("text", "\n");
        extra.add(newline);
        text.add("extra", extra);
        text.add("hoverEvent", hover);
        JsonObject page = new JsonObject();
        page.addProperty("id", change.get("id").getAsString());
        page.addProperty("type", "TEXT");
        page.add("text", text);
        // These fields mark the page as an amendment and carry the provider and kind that the book
        // groups notes by.
        page.addProperty("amendment", true);
        page.addProperty("amendment_kind", kind);
        page.addProperty("amendment_provider", change.get("provider").getAsString());
        page.add("amendment_provider_name", change.get("provider_name").deepCopy());
        if (change.has("summary")) page.add("summary", change.get("summary").deepCopy());
        // Conditions are passed through without being read here.
        if (change.has("conditions")) page.add("conditions", change.get("conditions").deepCopy());
        return page;
    }
}
