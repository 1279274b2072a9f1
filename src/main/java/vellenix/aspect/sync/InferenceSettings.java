/*
 * Carries the server's InferenceLimits as a small JSON object: encode writes all six fields and
 * decode reads them back, checking each against a fixed range. field and range both throw
 * IllegalArgumentException, so a missing or out-of-range value rejects the whole payload instead
 * of falling back to a default.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import vellenix.aspect.recipe.InferenceLimits;

/**
 * The server's caps on inferred aspects, sent with the aspect data: the client's replica must infer
 * under the server's config, not its own, or the two would disagree on every capped item.
 */
public record InferenceSettings(InferenceLimits limits) {
    public static InferenceSettings server() { return new InferenceSettings(InferenceLimits.server()); }

    /** {"types", "amount_limit", "scaling", "soft_limit", "hard_limit", "expanded_limit"}. */
    public String encode() {
        var json = new JsonObject();
        json.addProperty("types", limits.types());
        json.addProperty("amount_limit", limits.amountLimit());
        json.addProperty("scaling", limits.scaling());
        json.addProperty("soft_limit", limits.softLimit());
        json.addProperty("hard_limit", limits.hardLimit());
        json.addProperty("expanded_limit", limits.expandedLimit());
        return json.toString();
    }

    /**
     * Null (a delta without settings) and values outside the ranges the server config allows
     * throw, as the server cannot have computed with them.
     */
    public static InferenceSettings decode(String text) {
        if (text == null) throw new IllegalArgumentException("Missing inference settings");
        var json = JsonParser.parseString(text).getAsJsonObject();
        // Accepted bounds are inclusive: types 1 to 1024, amount_limit 1 to 10000, soft_limit 1 to
        // 9999, hard_limit 2 to 10000, expanded_limit 2 upward; scaling only has to be present and
        // read as a boolean. For example hard_limit 1 or soft_limit 10000 throws.
        return new InferenceSettings(new InferenceLimits(range(json, "types", 1, 1024), range(json, "amount_limit", 1, 10000),
                field(json, "scaling").getAsBoolean(), range(json, "soft_limit", 1, 9999), range(json, "hard_limit", 2, 10000),
                range(json, "expanded_limit", 2, Integer.MAX_VALUE)));
    }

    private static int range(JsonObject json, String field, int minimum, int maximum) {
        int value = field(json, field).getAsInt();
        if (value < minimum || value > maximum) throw new IllegalArgumentException("Inference setting " + field + " out of range: " + value);
        return value;
    }

    private static JsonElement field(JsonObject json, String field) {
        // Presence is checked here because JsonObject.get answers null for an absent key, which
        // would otherwise fail later without naming the field.
        if (!json.has(field)) throw new IllegalArgumentException("Missing inference setting " + field);
        return json.get(field);
    }
}
