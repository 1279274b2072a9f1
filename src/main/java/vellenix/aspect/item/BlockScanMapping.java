/*
 * Holds validated scan targets grouped by block and answers which target a block state scans as.
 * Each block's targets are sorted most specific first, and resolve returns the first one whose
 * properties the state has.
 */
package vellenix.aspect.item;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Which object a placed block scans as: a modern item, a TC4 key, or both (the key then gives the
 * scan identity). Built by BlockScanTargets.validatedMapping.
 */
public class BlockScanMapping {
    /** A target lists the block properties it is limited to; an empty map means every state. */
    public record Target(String block, Map<String, String> properties, String modernItem, RecipeAspectData.Key legacyKey) {
        public Target {
            properties = Map.copyOf(properties);
            if (modernItem == null && legacyKey == null) throw new IllegalArgumentException("Scan target for " + block + " names no object");
        }

        boolean matches(Map<String, String> state) {
            // The same subset test that block aspect rows use: every listed property must equal
            // the state's value, and an empty map matches any state.
            return properties.entrySet().stream().allMatch(e -> Objects.equals(state.get(e.getKey()), e.getValue()));
        }
    }

    /**
     * The targets of each block, most properties first, then by their property text, so the most
     * specific target wins whatever order the files came in.
     */
    private final Map<String, List<Target>> byBlock;

    BlockScanMapping(List<Target> targets) {
        // Example: targets for one block with {}, {lit=true} and {facing=north, lit=true} are
        // tried in the order two properties, then one, then none; ties are broken by the sorted
        // map's text.
        Comparator<Target> specific = Comparator.<Target>comparingInt(target -> -target.properties().size())
                .thenComparing(target -> new TreeMap<>(target.properties()).toString());
        byBlock = targets.stream().collect(Collectors.groupingBy(Target::block, LinkedHashMap::new,
                Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().sorted(specific).toList())));
    }

    public Optional<Target> resolve(String block, Map<String, String> properties) {
        // A block with no targets gives an empty list and so an empty result.
        return byBlock.getOrDefault(block, List.of()).stream().filter(target -> target.matches(properties)).findFirst();
    }
}
