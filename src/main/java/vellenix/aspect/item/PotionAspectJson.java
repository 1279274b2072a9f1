/*
 * Decodes the legacy potion file into a PotionAspectData. It walks the "definitions" array once,
 * checking metadata and amplifier ranges, and fills three ordered maps. The PotionAspectData
 * constructor then checks that the maps agree.
 */
package vellenix.aspect.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads potion_aspects/legacy.json: {"format": 1, "definitions": [{"metadata": 8194,
 * "splash": false, "effects": [{"effect": "minecraft:speed", "amplifier": 0}],
 * "variant": {"item": "minecraft:potion", "potion": "minecraft:swiftness"}}]}. "effects" and
 * "variant" may be left out.
 */
public final class PotionAspectJson {
    private PotionAspectJson() {}

    public static PotionAspectData decode(JsonElement json) {
        JsonObject root = json.getAsJsonObject();
        if (!root.has("format") || root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported potion aspect format");
        var definitions = new LinkedHashMap<Integer, PotionAspectData.Definition>();
        var represented = new LinkedHashMap<Integer, PotionAspectData.Variant>();
        var defaults = new LinkedHashMap<PotionAspectData.Variant, Integer>();
        // "definitions" is required. If it is absent, getAsJsonArray returns null and the loop
        // throws.
        for (var element : root.getAsJsonArray("definitions")) {
            var row = element.getAsJsonObject();
            // intValueExact rejects fractional or out-of-range metadata before the range check.
            int metadata = row.get("metadata").getAsBigDecimal().intValueExact();
            // The allowed range of 0 to 32767 is the same one the legacy item mappings enforce.
            if (metadata < 0 || metadata > 32767) throw new IllegalArgumentException("Invalid potion metadata " + metadata);
            var effects = new ArrayList<PotionAspectData.Effect>();
            if (row.has("effects")) for (var effect : row.getAsJsonArray("effects")) {
                var value = effect.getAsJsonObject();
                // A missing amplifier means 0, which is level I. Values above 255 are rejected.
                int amplifier = value.has("amplifier") ? value.get("amplifier").getAsBigDecimal().intValueExact() : 0;
                if (amplifier < 0 || amplifier > 255) throw new IllegalArgumentException("Invalid amplifier for potion " + metadata);
                effects.add(new PotionAspectData.Effect(value.get("effect").getAsString(), amplifier));
            }
            // "splash" is required. A second row with the same metadata throws instead of
            // overwriting the first.
            if (definitions.put(metadata, new PotionAspectData.Definition(row.get("splash").getAsBoolean(), effects)) != null) {
                throw new IllegalArgumentException("Duplicate potion metadata " + metadata);
            }
            if (row.has("variant")) {
                var value = row.getAsJsonObject("variant");
                var variant = new PotionAspectData.Variant(value.get("item").getAsString(), value.get("potion").getAsString());
                // A row without "variant" is defined but represents nothing, so it never becomes a
                // default.
                represented.put(metadata, variant);
                // File order decides the default, so the file lists each variant's standard value first.
                defaults.putIfAbsent(variant, metadata);
            }
        }
        // Defaults are taken only from represented rows, so the constructor's consistency checks
        // hold for any input this loop accepts.
        return new PotionAspectData(definitions, represented, defaults);
    }
}
