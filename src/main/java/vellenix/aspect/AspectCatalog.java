/*
 * Builds a lookup of aspects by tag in which alias chains resolve to canonical tags. Construction
 * checks that every component and alias target exists and, unless cycles are allowed, that the
 * component graph has no cycle and stays within a depth limit. Compounds are indexed by their
 * first two components as an unordered pair for combine. The canonical tag-to-components edges go
 * to AspectGraphService, which does primal reduction and weighted folding.
 */
package vellenix.aspect;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.ToDoubleFunction;

import thaumcraft.api.aspects.AspectGraphService;

/** Validated, deterministic aspect graph and combination model. */
public class AspectCatalog {
    public enum Reduction { SUM, MAXIMUM }
    /**
     * Keeps insertion order; when two definitions share a tag, the first one stays.
     */
    private final Map<String, Aspect> byTag = new LinkedHashMap<>();
    /**
     * Keyed by the sorted pair of canonical component tags; the first compound seen for a pair
     * wins.
     */
    private final Map<Pair, Aspect> combinations = new HashMap<>();
    private final Map<String, String> aliases;
    private final boolean allowCycles; private final AspectGraphService graph;

    public AspectCatalog(Collection<Aspect> definitions) { this(definitions, false, Map.of()); }
    public AspectCatalog(Collection<Aspect> definitions, boolean allowCycles, Map<String, String> aliases) {
        this.aliases = Map.copyOf(aliases); this.allowCycles = allowCycles;
        for (Aspect aspect : definitions) byTag.putIfAbsent(aspect.tag(), aspect);
        Set<String> completed = new HashSet<>();
        for (Aspect aspect : byTag.values()) {
            // With cycles allowed only existence is checked; otherwise a depth-first walk shares
            // completed across roots, so each aspect is walked once.
            if (allowCycles) for (String child : aspect.components()) require(child);
            else validate(aspect, new HashSet<>(), completed);
            if (!aspect.isPrimal()) {
                // Uses only the first two components.
                Pair pair = Pair.of(canonical(aspect.components().get(0)), canonical(aspect.components().get(1)));
                combinations.putIfAbsent(pair, aspect);
            }
        }
        // Every alias key must resolve to a defined aspect; this also surfaces cyclic aliases
        // during construction.
        aliases.keySet().forEach(this::require);
        LinkedHashMap<String, List<String>> edges = new LinkedHashMap<>();
        byTag.forEach((id, aspect) -> edges.put(id, aspect.components().stream().map(this::canonical).toList()));
        graph = new AspectGraphService(edges);
    }
    /**
     * With a→b and b→a, "a" is added, then "b", then "a" again fails and throws.
     */
    private String canonical(String tag) { var path = new HashSet<String>(); while (aliases.containsKey(tag)) { if (!path.add(tag)) throw new IllegalArgumentException("Cyclic alias " + tag); tag = aliases.get(tag); } return tag; }

    private void validate(Aspect aspect, Set<String> path, Set<String> completed) {
        if (completed.contains(aspect.tag())) return;
        // Checked before adding, so the path may hold 257 aspects and the 258th level throws.
        if (path.size() > 256) throw new IllegalArgumentException("Aspect graph exceeds safe depth");
        if (!path.add(aspect.tag())) throw new IllegalArgumentException("Cyclic aspect " + aspect.tag());
        for (String component : aspect.components()) validate(require(component), path, completed);
        path.remove(aspect.tag()); completed.add(aspect.tag());
    }
    public List<Aspect> all() { return List.copyOf(byTag.values()); }
    public List<Aspect> primals() { return byTag.values().stream().filter(Aspect::isPrimal).toList(); }
    public List<Aspect> compounds() { return byTag.values().stream().filter(a -> !a.isPrimal()).toList(); }
    public Optional<Aspect> find(String tag) { return Optional.ofNullable(byTag.get(canonical(tag))); }
    public Aspect require(String tag) { return find(tag).orElseThrow(() -> new IllegalArgumentException("Unknown aspect " + tag)); }
    /**
     * Argument order is irrelevant because Pair.of sorts; tags are used as given, without alias
     * resolution.
     */
    public Optional<Aspect> combine(Aspect first, Aspect second) { return first == null || second == null ? Optional.empty() : Optional.ofNullable(combinations.get(Pair.of(first.tag(), second.tag()))); }
    /**
     * Looks one level deep, at direct components by raw tag.
     */
    public boolean areRelated(Aspect first, Aspect second) { return first.components().contains(second.tag()) || second.components().contains(first.tag()); }

    public AspectAmounts toPrimals(AspectAmounts input, Reduction reduction) {
        // Keys are sorted when cycles are allowed and keep input order otherwise; tags aliasing
        // one aspect are summed, and addExact throws on long overflow.
        Map<String, Long> amounts = allowCycles ? new TreeMap<>() : new LinkedHashMap<>();
        input.view().forEach((aspect, amount) -> amounts.merge(canonical(aspect.tag()), (long) amount.intValue(), Math::addExact));
        AspectGraphService.Reduction mode = reduction == Reduction.SUM ? AspectGraphService.Reduction.SUM : AspectGraphService.Reduction.MAXIMUM;
        // toIntExact throws if a reduced amount leaves int range, and each returned tag must be a
        // known aspect.
        var result = new AspectAmounts();
        (allowCycles ? graph.reduce(amounts, mode) : graph.reduceSigned(amounts, mode)).forEach((tag, amount) -> result.add(require(tag), Math.toIntExact(amount.longValue())));
        return result;
    }
    public double weightedFold(Aspect aspect, ToDoubleFunction<String> primalWeight, double compoundCap) { return graph.weightedFold(canonical(aspect.tag()), primalWeight, compoundCap); }
    /**
     * Pair.of("ignis","aer") and Pair.of("aer","ignis") both give Pair("aer","ignis").
     */
    private record Pair(String first, String second) { static Pair of(String a, String b) { return a.compareTo(b) <= 0 ? new Pair(a, b) : new Pair(b, a); } }
}
