/*
 * Flattens aspect amounts onto leaf tags by walking a copied edge map depth first. reduce and
 * reduceSigned share expand, which merges each leaf's amount into one insertion-ordered result
 * under SUM or MAXIMUM; weightedFold computes a single number for one tag instead. The chain set
 * holds only the tags on the current path, so a tag reached by two separate routes is expanded
 * twice, while a path that returns to a tag it already holds stops there.
 */
package thaumcraft.api.aspects;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;

/**
 * Walks an aspect component graph, tag to component tags, down to its leaves. A compound's
 * amount goes whole to each of its components, so 2 of a compound made of a and b gives 2 a and
 * 2 b.
 */
public final class AspectGraphService {
    /**
     * Chooses how contributions reaching the same leaf combine. Example: a and b each made only of
     * c, with a=2 and b=3, give c=5 under SUM and c=3 under MAXIMUM.
     */
    public enum Reduction { SUM, MAXIMUM }
    private final Map<String, List<String>> edges;

    /**
     * Map.copyOf copies the outer map, so later changes to the caller's map do not reach the
     * graph; it throws on null keys or values.
     */
    public AspectGraphService(Map<String, List<String>> edges) { this.edges = Map.copyOf(edges); }

    /**
     * For graphs that may have cycles: a tag met again on its own chain is kept as it is. Amounts
     * must not be negative.
     */
    public Map<String, Long> reduce(Map<String, Long> amounts, Reduction reduction) {
        Map<String, Long> result = new LinkedHashMap<>();
        amounts.forEach((tag, amount) -> {
            if (amount < 0) throw new IllegalArgumentException("Negative amount for " + tag);
            // Each top-level tag starts with its own empty chain, so cycle detection never carries
            // over from one entry to the next.
            expand(tag, amount, new HashSet<>(), reduction, result);
        });
        return result;
    }

    /** For acyclic graphs; negative amounts carry their sign down to the leaves. */
    public Map<String, Long> reduceSigned(Map<String, Long> amounts, Reduction reduction) {
        Map<String, Long> result = new LinkedHashMap<>();
        // A null chain switches cycle detection off, which is why this variant needs an acyclic
        // graph.
        amounts.forEach((tag, amount) -> expand(tag, amount, null, reduction, result));
        return result;
    }

    private void expand(String tag, long amount, Set<String> chain, Reduction reduction, Map<String, Long> result) {
        List<String> components = edges.getOrDefault(tag, List.of());
        // A tag is merged as it is when it has no components or, with a chain, when add fails
        // because the tag is already on the path.
        if (components.isEmpty() || chain != null && !chain.add(tag)) {
            // SUM overflows throw rather than wrap.
            result.merge(tag, amount, reduction == Reduction.SUM ? Math::addExact : Math::max);
            return;
        }
        for (String component : components) expand(component, amount, chain, reduction, result);
        // Removing the tag on the way out lets a sibling branch expand it again, so only a path
        // back to itself counts as a cycle.
        if (chain != null) chain.remove(tag);
    }

    /** A leaf weighs primalWeight; a compound the sum of its components, capped at compoundCap. A repeated tag on a cycle weighs 0. */
    public double weightedFold(String tag, ToDoubleFunction<String> primalWeight, double compoundCap) {
        return fold(tag, primalWeight, compoundCap, new HashSet<>());
    }

    private double fold(String tag, ToDoubleFunction<String> primalWeight, double compoundCap, Set<String> chain) {
        List<String> components = edges.getOrDefault(tag, List.of());
        if (components.isEmpty()) return primalWeight.applyAsDouble(tag);
        // A compound met again on its own path adds 0; leaves return before this check, so a
        // repeated leaf still weighs in.
        if (!chain.add(tag)) return 0;
        double sum = 0;
        for (String component : components) sum += fold(component, primalWeight, compoundCap, chain);
        chain.remove(tag);
        // The cap applies at every compound level. Example: a and b weigh 1 each, and with cap 1.5
        // a compound of a and b weighs 1.5, not 2.
        return Math.min(compoundCap, sum);
    }
}
