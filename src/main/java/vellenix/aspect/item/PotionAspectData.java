/*
 * Holds decoded legacy potion definitions together with their mapping to modern item and potion
 * variants. The compact constructor copies all three maps and rejects data where a represented
 * value lacks a definition, or where a default does not point back to its variant. metadata() then
 * picks a legacy value for a variant, preferring one the stack preserved.
 */
package vellenix.aspect.item;

import java.util.List;
import java.util.Map;

/**
 * The TC4 potions, by their 1.7.10 damage value. A definition gives the splash flag and the
 * effects; a represented value names the modern item and potion it became. The first value
 * representing a modern variant is that variant's default, used when a stack carries no better
 * record of its legacy value.
 */
public record PotionAspectData(Map<Integer, Definition> definitions, Map<Integer, Variant> represented, Map<Variant, Integer> defaults) {
    public record Definition(boolean splash, List<Effect> effects) {
        public Definition {
            // An immutable copy is taken, so the definition cannot change later.
            effects = List.copyOf(effects);
        }
    }

    /** A modern effect id and its amplifier (0 for level I). */
    public record Effect(String effect, int amplifier) {}

    public record Variant(String item, String potion) {}

    public PotionAspectData {
        definitions = Map.copyOf(definitions);
        represented = Map.copyOf(represented);
        defaults = Map.copyOf(defaults);
        for (var metadata : represented.keySet()) {
            // Every represented value must also be defined, so a lookup by a represented value
            // always finds a definition.
            if (!definitions.containsKey(metadata)) throw new IllegalArgumentException("Represented potion " + metadata + " has no definition");
        }
        for (var entry : defaults.entrySet()) {
            // Each default must point back. For example, defaults {V → 8194} requires represented
            // {8194 → V}.
            if (!entry.getKey().equals(represented.get(entry.getValue()))) throw new IllegalArgumentException("Default potion " + entry.getValue() + " does not represent " + entry.getKey());
        }
    }

    /**
     * A preserved value is kept when it really represents this variant, since several legacy
     * values can share one modern variant; otherwise the default, or null when the variant has no
     * legacy counterpart.
     */
    public Integer metadata(Variant variant, Integer preserved) {
        // For example, if 8194 and 8226 both represent V and V's default is 8194, preserved 8226
        // is kept. Preserved 5, representing another variant, gives 8194 instead.
        if (preserved != null && variant.equals(represented.get(preserved))) return preserved;
        return defaults.get(variant);
    }
}
