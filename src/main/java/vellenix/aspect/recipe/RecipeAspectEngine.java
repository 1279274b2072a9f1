/*
 * Infers item aspects from recipe data, starting from registered and overridden aspects. Results
 * are computed on demand and memoised in `cache`. `generate` first looks the key up among known
 * values, then tries recipe kinds in a fixed order and recurses into ingredients through
 * `calculate` or `calculateScaled`. History lists and the `active` set stop cycles. `fork` builds
 * a new engine seeded with everything this one knows, sharing the recipe index but not the cache.
 */
package vellenix.aspect.recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/** Infers item aspects from recipe data. */
public class RecipeAspectEngine {
    private final InferenceLimits limits;
    private final RecipeAspectData data; private final AspectCatalog catalog;
    /**
     * Registered aspects merged per key, then replaced by overrides. Read-only, and consulted
     * after `cache`.
     */
    private final Map<RecipeAspectData.Key, AspectAmounts> inherited;
    private final Map<RecipeAspectData.Key, AspectAmounts> cache = new LinkedHashMap<>();
    /**
     * Lazily built merge of `inherited` and `cache` handed to forks. It is reset to null whenever
     * the cache gains an entry.
     */
    private Map<RecipeAspectData.Key, AspectAmounts> forkSnapshot;
    private final Map<RecipeAspectData.Key, Map<RecipeAspectData.Kind, List<RecipeAspectData.Recipe>>> recipesByOutput;
    /**
     * Keys currently being inferred anywhere in this engine. This catches cycles that the per-call
     * history misses, because public `generate` and crucible catalysts start with a fresh history.
     */
    private final Set<RecipeAspectData.Key> active = new HashSet<>();
    private final BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts>
            objectModifier;

    public RecipeAspectEngine(RecipeAspectData data, AspectCatalog catalog) {
        this(data, catalog, Map.of());
    }

    public RecipeAspectEngine(RecipeAspectData data, AspectCatalog catalog,
            Map<RecipeAspectData.Key, AspectAmounts> overrides) {
        this(data, catalog, overrides, (k, value) -> value);
    }

    public RecipeAspectEngine(RecipeAspectData data, AspectCatalog catalog,
            Map<RecipeAspectData.Key, AspectAmounts> overrides,
            BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts>
                    objectModifier) {
        this(data, catalog, overrides, objectModifier, InferenceLimits.server());
    }

    public RecipeAspectEngine(RecipeAspectData data, AspectCatalog catalog,
            Map<RecipeAspectData.Key, AspectAmounts> overrides,
            BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts>
                    objectModifier, InferenceLimits limits) {
        this.limits = limits;
        this.data = data; this.catalog = catalog; this.objectModifier = objectModifier;
        recipesByOutput = new LinkedHashMap<>();
        var seeds = new LinkedHashMap<RecipeAspectData.Key, AspectAmounts>();
        for (var registration : data.registrations()) {
            // Duplicate registrations for one key are merged, not replaced. Tags unknown to the
            // catalog are dropped by `amounts`.
            seeds.merge(registration.key(), amounts(registration.aspects()), AspectAmounts::merge);
        }
        for (var recipe : data.recipes()) {
            amounts(recipe.cost());
            int meta = recipe.output().metadata();
            // Crafting and arcane outputs with metadata 32767 are indexed under 0, which matches
            // the target metadata that `generate` builds for wildcard keys.
            if ((recipe.kind() == RecipeAspectData.Kind.CRAFTING
                    || recipe.kind() == RecipeAspectData.Kind.ARCANE) && meta == 32767) {
                meta = 0;
            }
            var key = new RecipeAspectData.Key(recipe.output().item(), meta);
            recipesByOutput.computeIfAbsent(key, k -> new EnumMap<>(RecipeAspectData.Kind.class))
                    .computeIfAbsent(recipe.kind(), k -> new ArrayList<>()).add(recipe);
        }
        // Overrides replace merged registrations outright and are stored as copies.
        overrides.forEach((key, value) -> seeds.put(key, value.copy()));
        inherited = Collections.unmodifiableMap(seeds);
        forkSnapshot = inherited;
    }

    /**
     * A fork shares the immutable data, limits, modifier and recipe index. Its `inherited` is the
     * source's registered values plus its cache at fork time, and its own cache and `active` set
     * start empty.
     */
    private RecipeAspectEngine(RecipeAspectEngine source) {
        limits = source.limits; data = source.data; catalog = source.catalog;
        objectModifier = source.objectModifier; recipesByOutput = source.recipesByOutput;
        inherited = source.snapshot(); forkSnapshot = inherited;
    }

    /** Creates a new engine seeded with this engine's known and cached aspects. */
    public RecipeAspectEngine fork() { return new RecipeAspectEngine(this); }

    /**
     * The merge is rebuilt only after `generate` has cleared it. Cache entries win over inherited
     * ones for the same key.
     */
    private Map<RecipeAspectData.Key, AspectAmounts> snapshot() {
        if (forkSnapshot == null) {
            var merged = new LinkedHashMap<>(inherited);
            merged.putAll(cache);
            forkSnapshot = Collections.unmodifiableMap(merged);
        }
        return forkSnapshot;
    }

    /**
     * A known value is capped directly. Otherwise it is inferred, and the modifier always runs
     * last, so it also sees a null when nothing could be inferred.
     */
    public AspectAmounts object(RecipeAspectData.Key key) {
        var registered = lookup(key);
        return objectModifier.apply(key,
                registered != null ? cap(registered) : generate(key, new ArrayList<>()));
    }

    /** Returns the aspects for a key, inferring them from recipes when none are known. */
    public AspectAmounts generate(RecipeAspectData.Key key) { return generate(key, new ArrayList<>()); }

    /**
     * Lookup order is the exact key, then the 32767 wildcard entry for the item. For a wildcard
     * query, metadata 0 to 15 are tried in turn and the first hit wins.
     */
    private AspectAmounts lookup(RecipeAspectData.Key key) {
        var found = cached(key);
        if (found == null) found = cached(new RecipeAspectData.Key(key.item(), 32767));
        if (found == null && key.metadata() == 32767) {
            for (int meta = 0; meta < 16 && found == null; meta++) {
                found = cached(new RecipeAspectData.Key(key.item(), meta));
            }
        }
        return found;
    }

    private AspectAmounts cached(RecipeAspectData.Key key) {
        var value = cache.get(key); return value != null ? value : inherited.get(key);
    }

    private AspectAmounts generate(RecipeAspectData.Key original, List<RecipeAspectData.Key> history) {
        var properties = data.items().get(original.item());
        // Damageable items and items without subtypes are treated as one wildcard key, so every
        // metadata shares a single cache entry.
        var key = properties != null && (properties.damageable() || !properties.hasSubtypes())
                ? new RecipeAspectData.Key(original.item(), 32767) : original;
        var registered = lookup(key);
        if (registered != null) {
            return cap(registered);
        }
        // Inference stops with null on a revisit in this chain, on a key already in progress, or
        // when 99 keys are active. History is checked for length only after the add, so a chain
        // stops at its 100th key.
        if (history.contains(key) || active.contains(key) || active.size() >= 99) return null;
        history.add(key);
        if (history.size() >= 100) return null;
        active.add(key);
        try {
            // For wildcard keys, recipes are matched against metadata 0, matching how outputs were
            // indexed.
            var target = new RecipeAspectData.Key(original.item(), key.metadata() == 32767 ? 0 : original.metadata());
            AspectAmounts result = null;
            // The first kind that yields a result wins, so a crucible recipe hides any crafting
            // recipe for the same output.
            for (var kind : List.of(RecipeAspectData.Kind.CRUCIBLE, RecipeAspectData.Kind.ARCANE,
                    RecipeAspectData.Kind.INFUSION, RecipeAspectData.Kind.CRAFTING)) {
                result = candidates(target, kind, history); if (result != null) break;
            }
            // The generated list is trimmed by type count and amount, then capped again.
            var limited = result == null ? null : cap(GeneratedAspectLimit.apply(result, catalog, limits));
            // A failed inference is cached as empty amounts. The first call returns null, but
            // later lookups find the empty entry and return it capped instead of retrying.
            cache.put(key, limited == null ? new AspectAmounts() : limited.copy());
            forkSnapshot = null;
            return limited;
        } finally { active.remove(key); }
    }

    private AspectAmounts candidates(RecipeAspectData.Key target, RecipeAspectData.Kind kind,
            List<RecipeAspectData.Key> history) {
        AspectAmounts selected = null; int minimum = Integer.MAX_VALUE;
        for (var recipe : recipesByOutput.getOrDefault(target, Map.of()).getOrDefault(kind, List.of())) {
            var result = calculate(recipe, history);
            // Crucible and infusion take the first indexed recipe's result as is, even when it is
            // empty.
            if (kind == RecipeAspectData.Kind.CRUCIBLE || kind == RecipeAspectData.Kind.INFUSION) return result;
            int score = (int) result.total();
            // Crafting and arcane keep the recipe with the smallest positive total. Ties go to the
            // earliest recipe, and zero totals are never chosen.
            if (score > 0 && score < minimum) { selected = result; minimum = score; }
        }
        return selected;
    }

    private boolean matches(RecipeAspectData.Recipe recipe, RecipeAspectData.Key target) {
        int metadata = recipe.output().metadata();
        if ((recipe.kind() == RecipeAspectData.Kind.CRAFTING
                || recipe.kind() == RecipeAspectData.Kind.ARCANE) && metadata == 32767) metadata = 0;
        return recipe.output().item().equals(target.item()) && metadata == target.metadata();
    }

    private AspectAmounts calculate(RecipeAspectData.Recipe recipe, List<RecipeAspectData.Key> history) {
        if (limits.scaling()) return calculateScaled(recipe, history);
        var result = new AspectAmounts();
        if (recipe.kind() == RecipeAspectData.Kind.CRUCIBLE) {
            // A crucible result starts from the catalyst's aspects, the first alternative of the
            // first ingredient, inferred with a fresh history.
            if (!recipe.ingredients().isEmpty() && !recipe.ingredients().get(0).alternatives().isEmpty()) {
                var catalyst = generate(recipe.ingredients().get(0).alternatives().get(0));
                if (catalyst != null) result.add(catalyst);
            }
        } else {
            var sum = new AspectAmounts();
            for (var ingredient : recipe.ingredients()) {
                var key = select(ingredient, history); if (key == null) continue;
                var properties = data.items().get(key.item());
                var value = generate(key, history);
                // The value is copied so that subtracting a container does not change the cached
                // amounts.
                if (value != null) value = value.copy();
                if (properties != null && properties.container() != null) {
                    // An ingredient that is its own container contributes nothing.
                    if (properties.container().equals(key.item())) continue;
                    var container = generate(new RecipeAspectData.Key(properties.container(), 32767), history);
                    if (container != null && value != null) {
                        for (var entry : container.view().entrySet()) {
                            value.remove(entry.getKey(), entry.getValue());
                        }
                    }
                }
                if (value != null) sum.add(value);
            }
            // Example: ingredients summing to 8 ignis with an output count of 2 give (int)(8 ×
            // 0.75 / 2) = 3. Truncation can reduce small amounts to 0.
            sum.view().forEach((aspect, amount) -> result.add(aspect,
                    (int) (amount * 0.75f / recipe.outputCount())));
        }
        // Recipe cost adds sqrt(amount) / output count, truncated, for every kind including
        // crucible. For example, a cost of 10 with 1 output adds 3.
        recipe.cost().forEach((tag, amount) -> catalog.find(tag).ifPresent(aspect ->
                result.add(aspect, (int) (Math.sqrt(amount) / recipe.outputCount()))));
        // Entries left at zero or below, such as those truncated to 0, are removed so that the
        // totals compared in `candidates` ignore them.
        for (var aspect : new ArrayList<>(result.view().keySet())) {
            if (result.amount(aspect) <= 0) result.remove(aspect);
        }
        return result;
    }

    private AspectAmounts calculateScaled(RecipeAspectData.Recipe recipe,
            List<RecipeAspectData.Key> history) {
        // The scaled path sums in doubles, using amounts expanded by the limits, and compresses
        // back to integers only at the end.
        var sum = new LinkedHashMap<Aspect, Double>();
        if (recipe.kind() == RecipeAspectData.Kind.CRUCIBLE) {
            if (!recipe.ingredients().isEmpty() && !recipe.ingredients().get(0).alternatives().isEmpty()) {
                var catalyst = generate(recipe.ingredients().get(0).alternatives().get(0));
                if (catalyst != null) catalyst.view().forEach((aspect, amount) ->
                        sum.put(aspect, (double) limits.expand(amount)));
            }
        } else {
            for (var ingredient : recipe.ingredients()) {
                var key = select(ingredient, history); if (key == null) continue;
                var properties = data.items().get(key.item());
                if (properties != null && key.item().equals(properties.container())) continue;
                var values = generate(key, history);
                var container = properties == null || properties.container() == null ? null
                        : generate(new RecipeAspectData.Key(properties.container(), 32767), history);
                if (values != null) values.view().forEach((aspect, amount) -> {
                    // Container subtraction happens per aspect in expanded units and is clamped at
                    // zero, so a container never makes an ingredient's contribution negative.
                    double consumed = Math.max(0L, limits.expand(amount)
                            - (container == null ? 0L : limits.expand(container.amount(aspect))));
                    if (consumed > 0) sum.merge(aspect, consumed, Double::sum);
                });
            }
            // The 0.75 factor and division by output count apply only to ingredients, never to the
            // crucible catalyst.
            sum.replaceAll((aspect, amount) -> amount * .75 / recipe.outputCount());
        }
        recipe.cost().forEach((tag, amount) -> catalog.find(tag).ifPresent(aspect ->
                sum.merge(aspect, Math.sqrt(amount) / recipe.outputCount(), Double::sum)));
        var result = new AspectAmounts();
        sum.forEach((aspect, amount) -> {
            // Aspects that compress to zero or below are dropped.
            int limited = limits.compress(amount);
            if (limited > 0) result.add(aspect, limited);
        });
        return result;
    }

    private RecipeAspectData.Key select(RecipeAspectData.Ingredient ingredient,
            List<RecipeAspectData.Key> history) {
        for (var key : ingredient.alternatives()) {
            // Without the flag, the first alternative is used even if it has no aspects. With it,
            // the first alternative that has non-empty inferred aspects is chosen, or null if none
            // does.
            if (!ingredient.chooseFirstWithAspects()) return key;
            var value = generate(key, history);
            if (value != null && !value.isEmpty()) return key;
        }
        return null;
    }

    /**
     * Tags the catalog cannot find are skipped without error.
     */
    private AspectAmounts amounts(Map<String, Integer> values) {
        var result = new AspectAmounts();
        values.forEach((tag, amount) -> catalog.find(tag).ifPresent(aspect -> result.add(aspect, amount)));
        return result;
    }
    /**
     * Clamps every amount to the limits' maximum and builds new amounts, so callers cannot change
     * stored values through the result.
     */
    private AspectAmounts cap(AspectAmounts values) {
        var result = new AspectAmounts();
        values.view().forEach((aspect, amount) ->
                result.merge(aspect, Math.min(amount, limits.maximum())));
        return result;
    }
}
