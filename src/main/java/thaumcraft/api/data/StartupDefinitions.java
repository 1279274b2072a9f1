/*
 * Merges every "rules" row from StartupDefinitionSources into one Rules value on the first call,
 * then returns that cached value on every later call.
 */
package thaumcraft.api.data;

import java.util.Map;
import java.util.TreeMap;

/**
 * Catalog rules that sources contribute at startup as rows of the kind "rules", e.g.
 * {"id": "addon:rules", "allow_aspect_cycles": true, "aspect_aliases": {"addon:old": "addon:new"}}.
 * Cycles are allowed when any row allows them; later rows replace an alias given earlier.
 */
public final class StartupDefinitions {
    public record Rules(boolean allowAspectCycles, Map<String, String> aspectAliases) {}

    /**
     * Null until first built and never reset here, so rows that appear after the first call are
     * not seen.
     */
    private static Rules rules;

    private StartupDefinitions() {}

    public static synchronized Rules rules() {
        if (rules != null) return rules;
        boolean cycles = false;
        // Later rows overwrite earlier keys as they are put; Map.copyOf then fixes the result as
        // immutable.
        Map<String, String> aliases = new TreeMap<>();
        for (var element : StartupDefinitionSources.rows("rules")) {
            var row = element.getAsJsonObject();
            // |= keeps true once any row sets it, so a row with false cannot turn it off.
            cycles |= row.has("allow_aspect_cycles") && row.get("allow_aspect_cycles").getAsBoolean();
            if (row.has("aspect_aliases")) row.getAsJsonObject("aspect_aliases").entrySet().forEach(alias -> aliases.put(alias.getKey(), alias.getValue().getAsString()));
        }
        rules = new Rules(cycles, Map.copyOf(aliases));
        return rules;
    }
}
