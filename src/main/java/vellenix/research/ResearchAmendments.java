/*
 * Prunes a deep copy of research JSON. For every entry of the top-level pages array, it drops
 * amendment pages whose amendment_provider mod is not loaded or whose conditions fail. It then
 * filters each remaining page's text_replacements by their provider field in the same way. kept
 * applies both tests and strips the conditions from what survives, and recount runs on the copy
 * once all removals are done. styled wraps a replacement in the text component the book uses for
 * amended spans.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/**
 * Amendments are provider notes (pages marked "amendment") and text replacement rules. Each may
 * name its provider mod and carry Forge conditions; they stay only while both hold.
 */
public final class ResearchAmendments {
    private ResearchAmendments() {}

    /** Returns a copy without the amendments whose provider is absent or whose conditions fail. */
    public static JsonObject materialize(JsonObject source, Predicate<String> modLoaded, Predicate<JsonObject> conditions) {
        JsonObject result = source.deepCopy();
        for (JsonElement entry : result.getAsJsonArray("pages")) {
            JsonArray pages = entry.getAsJsonObject().getAsJsonArray("pages");
            // Gson's asList() is a live view of the JsonArray, so removeIf edits the copy in
            // place.
            pages.asList().removeIf(page -> {
                JsonObject row = page.getAsJsonObject();
                // Pages without an amendment field always stay, whatever their provider or
                // conditions.
                return row.has("amendment") && !kept(row, "amendment_provider", modLoaded, conditions);
            });
            for (JsonElement page : pages) {
                JsonObject row = page.getAsJsonObject();
                if (row.has("text_replacements"))
                    row.getAsJsonArray("text_replacements").asList()
                            .removeIf(rule -> !kept(rule.getAsJsonObject(), "provider", modLoaded, conditions));
            }
        }
        ResearchPageAdditions.recount(result);
        return result;
    }

    private static boolean kept(JsonObject amendment, String providerField, Predicate<String> modLoaded,
            Predicate<JsonObject> conditions) {
        // A missing provider field passes. The provider is tested first, so conditions are never
        // tested for an absent mod.
        if (amendment.has(providerField) && !modLoaded.test(amendment.get(providerField).getAsString())) return false;
        if (!conditions.test(amendment)) return false;
        // Tested here, so the page conditions step does not test them again.
        amendment.remove("conditions");
        return true;
    }

    /**
     * The replacement text as the book shows an amended span: dark green, with the rule's reason
     * (or the generic note) as its hover text.
     */
    public static JsonElement styled(JsonObject rule, JsonElement replacement) {
        JsonObject hover = new JsonObject();
        hover.addProperty("action", "show_text");
        if (rule.has("reason")) {
            hover.add("contents", rule.get("reason").deepCopy());
        } else {
            JsonObject note = new JsonObject();
            note.addProperty("translate", "thaumcraft.book.amended");
            hover.add("contents", note);
        }
        JsonObject styled = new JsonObject();
        // The empty root text carries the colour, which the replacement placed in extra inherits
        // unless it sets its own.
        styled.addProperty("text", "");
        styled.addProperty("color", "dark_green");
        JsonArray extra = new JsonArray();
        extra.add(replacement.deepCopy());
        styled.add("extra", extra);
        styled.add("hoverEvent", hover);
        return styled;
    }
}
