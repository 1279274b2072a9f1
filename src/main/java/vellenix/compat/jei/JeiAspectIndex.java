/*
 * Builds an index from JEI ingredients to their resolved aspect values, one time slice at a time,
 * then filters ingredients by a predicate on those values. advance must be called until complete
 * returns true. Equal value sets share one profile id, so filter evaluates the predicate once per
 * distinct profile rather than once per item.
 */
package vellenix.compat.jei;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.ITypedIngredient;

import net.minecraft.world.item.ItemStack;

import vellenix.client.search.AspectExpression;

public final class JeiAspectIndex {
    private final List<ITypedIngredient<?>> items = new ArrayList<>();
    private final IntArrayList groups = new IntArrayList();
    private final List<AspectExpression.Values> profiles = new ArrayList<>();
    /**
     * Null once the stream is exhausted, which is what complete reports.
     */
    private Iterator<ITypedIngredient<?>> pending;
    /**
     * Only needed while indexing; released at completion.
     */
    private HashMap<AspectExpression.Values, Integer> ids = new HashMap<>();
    private final Function<ItemStack, AspectExpression.Values> resolve;

    public JeiAspectIndex(Stream<ITypedIngredient<?>> ingredients,
                          Function<ItemStack, AspectExpression.Values> resolve) {
        pending = ingredients.sequential().iterator();
        this.resolve = resolve;
    }

    public boolean complete() {
        return pending == null;
    }

    /**
     * At least one ingredient is taken per call because the budget is checked after each one, so a
     * zero budget still makes progress.
     */
    public void advance(long budgetNanos) {
        if (complete()) return;
        var started = System.nanoTime();
        while (true) {
            if (!pending.hasNext()) {
                pending = null;
                ids = null;
                return;
            }
            var ingredient = pending.next();
            var stack = ingredient.getItemStack();
            if (stack.isPresent()) {
                var values = resolve.apply(stack.get());
                // Ingredients with no item stack or with null values are left out of the index and
                // never returned by filter.
                if (values != null) {
                    int id = ids.computeIfAbsent(values, profile -> {
                        profiles.add(profile);
                        return profiles.size() - 1;
                    });
                    items.add(ingredient);
                    // items and groups grow in step, so index i of each describes the same
                    // ingredient.
                    groups.add(id);
                }
            }
            if (System.nanoTime() - started >= budgetNanos) return;
        }
    }

    public Stream<ITypedIngredient<?>> filter(
            Predicate<AspectExpression.Values> values) {
        // Usable before completion, but it then covers only the ingredients indexed so far.
        var accepted = new boolean[profiles.size()];
        for (int group = 0; group < accepted.length; group++) {
            accepted[group] = values.test(profiles.get(group));
        }
        return IntStream.range(0, items.size())
                .filter(index -> accepted[groups.getInt(index)])
                .mapToObj(items::get);
    }
}
