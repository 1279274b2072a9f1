/*
 * Config entries are checked one by one with valid, the survivors are parsed into a map by the
 * constructor, and multiplier answers per dimension id, with 1.0 for any id not listed. The
 * defaults are entries in that same text form.
 */
package vellenix.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Wild aura node multipliers per dimension, parsed from entries of the form
 * namespace:dimension=multiplier. Unlisted dimensions keep 1.
 */
final class NodeDimensionRules {
    /**
     * One dimension gets double, and every other dimension listed here gets 0.
     */
    static final List<String> DEFAULTS = List.of("twilightforest:twilight_forest=2",
            "ad_astra:earth_orbit=0", "ad_astra:moon=0", "ad_astra:moon_orbit=0", "ad_astra:mars=0", "ad_astra:mars_orbit=0",
            "ad_astra:venus=0", "ad_astra:venus_orbit=0", "ad_astra:mercury=0", "ad_astra:mercury_orbit=0", "ad_astra:glacio=0", "ad_astra:glacio_orbit=0");
    private final Map<String, Double> multipliers = new HashMap<>();

    /** Entries must have passed valid. A dimension listed twice takes its last multiplier. */
    NodeDimensionRules(List<? extends String> entries) {
        // Each entry is split at its last '=', and a later entry for the same id replaces the
        // earlier one.
        for (String entry : entries) multipliers.put(entry.substring(0, entry.lastIndexOf('=')), Double.parseDouble(entry.substring(entry.lastIndexOf('=') + 1)));
    }

    /** A namespaced dimension id, '=', then a finite multiplier of at least 0, e.g. minecraft:the_nether=0.5. */
    static boolean valid(Object entry) {
        // Anything that is not a String, or has no '=', is refused.
        if (!(entry instanceof String text) || text.lastIndexOf('=') < 0) return false;
        String dimension = text.substring(0, text.lastIndexOf('='));
        try {
            double multiplier = Double.parseDouble(text.substring(text.lastIndexOf('=') + 1));
            // The colon is required outright, so an id without a namespace is refused; a null
            // parse refuses illegal characters. NaN and Infinity parse as numbers but fail
            // isFinite, and negative numbers fail the last check.
            return dimension.contains(":") && ResourceLocation.m_135820_(dimension) != null && Double.isFinite(multiplier) && multiplier >= 0;
        } catch (NumberFormatException notNumber) {
            return false;
        }
    }

    /**
     * The lookup is by the exact id string; for example, minecraft:the_nether gets 1.0 unless it
     * is listed.
     */
    double multiplier(String dimension) { return multipliers.getOrDefault(dimension, 1.0); }
}
