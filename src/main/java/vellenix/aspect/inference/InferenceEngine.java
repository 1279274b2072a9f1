/*
 * Computes aspects for recipe outputs by repeated passes over a fixed, id-sorted recipe list. It
 * starts from the known values and adds fallbacks only once the recipes stall. Each round reads
 * the values as they stood at its start and then adds every new output at once. calculate sums the
 * chosen inputs' aspects and gives three quarters of the sum per output unit, going through the
 * InferenceLimits scaling when it is on.
 */
package vellenix.aspect.inference;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.recipe.InferenceLimits;

/**
 * Infers the aspects of recipe outputs from the aspects of their inputs, over keys rather than
 * stacks: an item key (AdvancedAspectInference.key) or "fluid:" plus a fluid id.
 */
public class InferenceEngine {
    /** amount is a stack count, or buckets for a fluid. */
    public record Amount(String key, double amount) { }

    /** One list of alternatives per input slot, and one output. */
    public record Recipe(String id, Amount output, List<List<Amount>> inputs) { }

    private final List<Recipe> recipes;
    private final InferenceLimits limits;

    /** Recipes are taken in id order, so the result does not depend on the order they came in. */
    public InferenceEngine(List<Recipe> recipes, InferenceLimits limits) {
        // toList gives an unmodifiable list, so later changes to the caller's list do not reach
        // the engine.
        this.recipes = recipes.stream().sorted(Comparator.comparing(Recipe::id)).toList();
        this.limits = limits;
    }

    /**
     * Known values are never replaced. Each round gives every unknown output the smallest positive
     * result among its recipes whose slots all have a known alternative, computed from the values
     * at the start of the round. When rounds add nothing more, the fallbacks of keys still unknown
     * become known and may unlock further recipes. Returns known, fallback and inferred values.
     */
    public Map<String, AspectAmounts> infer(Map<String, AspectAmounts> known, Map<String, AspectAmounts> fallback) {
        // The caller's map is copied, so it is never changed.
        var values = new HashMap<>(known);
        while (true) {
            // Rounds repeat until one adds nothing. Each round that continues adds at least one
            // new output key, and there are finitely many, so the loop ends.
            while (round(values)) { }
            var added = false;
            // Only keys that are still missing take their fallback; if none were missing, the
            // result is final.
            for (var e : fallback.entrySet()) added |= values.putIfAbsent(e.getKey(), e.getValue()) == null;
            if (!added) return values;
        }
    }

    private boolean round(Map<String, AspectAmounts> values) {
        var found = new LinkedHashMap<String, AspectAmounts>();
        for (var recipe : recipes) {
            var output = recipe.output().key();
            if (values.containsKey(output)) continue;
            var result = calculate(recipe, values);
            // The strict comparison keeps the first of equal totals, by recipe id.
            if (result != null && result.total() > 0 && (!found.containsKey(output) || result.total() < found.get(output).total())) found.put(output, result);
        }
        // Holding new values back until every recipe has been tried is what keeps one round's
        // findings out of the same round's calculations.
        values.putAll(found);
        return !found.isEmpty();
    }

    /**
     * Each slot takes its first known alternative times its amount; a slot with none makes the
     * recipe unusable this round. As in the recipe engine, the output gets 75% of the sum per
     * output unit, summed in the expanded space when scaling is on.
     */
    private AspectAmounts calculate(Recipe recipe, Map<String, AspectAmounts> values) {
        // The negated test also refuses NaN, and a zero count would divide by zero below.
        if (!(recipe.output().amount() > 0)) return null;
        var sum = new LinkedHashMap<Aspect, Double>();
        for (var slot : recipe.inputs()) {
            // The first known alternative in list order is used, not the cheapest one.
            var chosen = slot.stream().filter(input -> values.containsKey(input.key())).findFirst();
            if (chosen.isEmpty()) return null;
            values.get(chosen.get().key()).view().forEach((aspect, amount) ->
                    sum.merge(aspect, (limits.scaling() ? limits.expand(amount) : amount) * chosen.get().amount(), Double::sum));
        }
        var result = new AspectAmounts();
        sum.forEach((aspect, amount) -> {
            // Example without scaling: a slot of 4 inputs with 2 terra each sums to 8, so a recipe
            // that makes 2 gives 8 × 0.75 / 2 = 3 terra per unit.
            double share = amount * .75 / recipe.output().amount();
            // Without scaling the share is truncated, so 2.9 gives 2 and any share below 1 drops
            // out.
            int value = limits.scaling() ? limits.compress(share) : (int) Math.min(share, Integer.MAX_VALUE);
            if (value > 0) result.add(aspect, value);
        });
        return result;
    }
}
