/*
 * Keeps aspect amounts in a LinkedHashMap, so iteration follows the order of first insertion.
 * Every mutator returns this, so calls chain. Views and lists handed out are copies or read-only
 * wrappers, and copy gives an independent bag.
 */
package vellenix.aspect;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable aspect to amount bag, in the order aspects were first added. add sums amounts, merge
 * keeps the larger one, and remove with an amount takes an aspect out once it reaches 0.
 */
public class AspectAmounts {
    private final Map<Aspect, Integer> amounts = new LinkedHashMap<>();

    public AspectAmounts add(Aspect aspect, int amount) {
        // Sums with an amount already present; for example aer 3 then aer 4 gives aer 7.
        amounts.merge(aspect, amount, Integer::sum);
        return this;
    }

    public AspectAmounts add(AspectAmounts other) {
        other.amounts.forEach(this::add);
        return this;
    }

    public AspectAmounts merge(Aspect aspect, int amount) {
        // Keeps the larger value, so merging aer 3 into aer 5 leaves 5, and merging it into aer 2
        // raises the amount to 3.
        amounts.merge(aspect, amount, Math::max);
        return this;
    }

    public AspectAmounts merge(AspectAmounts other) {
        other.amounts.forEach(this::merge);
        return this;
    }

    public AspectAmounts remove(Aspect aspect) {
        amounts.remove(aspect);
        return this;
    }

    public AspectAmounts remove(Aspect aspect, int amount) {
        // An absent aspect counts as 0. Removing 5 from 3 gives -2, so the aspect is taken out
        // instead of a negative amount being stored.
        int left = amount(aspect) - amount;
        if (left <= 0) amounts.remove(aspect);
        else amounts.put(aspect, left);
        return this;
    }

    /** Pays amount out of the aspect's stock, as remove(aspect, amount) does: never below 0, and gone at 0. */
    public AspectAmounts reduce(Aspect aspect, int amount) { return remove(aspect, amount); }

    public int amount(Aspect aspect) { return amounts.getOrDefault(aspect, 0); }
    public List<Aspect> aspects() { return List.copyOf(amounts.keySet()); }
    /** Largest amount first, ties by tag, so a payment settles the biggest debts first in a fixed order. */
    public List<Aspect> byAmount() {
        // For example, aer 5, ignis 9, terra 5 sorts as ignis, aer, terra.
        return amounts.keySet().stream().sorted(Comparator.comparing((Aspect aspect) -> -amounts.get(aspect)).thenComparing(Aspect::tag)).toList();
    }
    /** Sorted by tag, so a display does not depend on the order the aspects were added in. */
    public List<Aspect> alphabetical() { return amounts.keySet().stream().sorted(Comparator.comparing(Aspect::tag)).toList(); }
    public Map<Aspect, Integer> view() { return Collections.unmodifiableMap(amounts); }
    public int size() { return amounts.size(); }
    public boolean isEmpty() { return amounts.isEmpty(); }
    /**
     * Summed as a long, so several large amounts do not overflow the total.
     */
    public long total() { return amounts.values().stream().mapToLong(Integer::longValue).sum(); }

    public AspectAmounts copy() {
        AspectAmounts copy = new AspectAmounts();
        copy.amounts.putAll(amounts);
        return copy;
    }

    @Override public String toString() { return amounts.toString(); }
}
