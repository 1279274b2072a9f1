/*
 * Pairs each required infusion slot with at most one offered input, so that as many slots as
 * possible are filled. matches builds a slot-by-input compatibility table once, using the caller's
 * predicate. assignment then alternates two passes: layers, a breadth-first pass from every
 * unmatched slot, and augment, a depth-first pass that flips matches along paths climbing one
 * layer at a time. It stops once layers reaches no free input, at which point no larger matching
 * exists.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.world.item.ItemStack;

/**
 * Maximum matching of required slots to offered inputs (Hopcroft-Karp: breadth-first layers of
 * path distance, then depth-first augmenting paths along them), for altars too large to try every
 * pairing.
 */
public final class InfusionDistance {
    /**
     * Marks a slot not reached in the current phase, or one closed off as a dead end.
     */
    private static final int UNREACHED = Integer.MAX_VALUE;

    private InfusionDistance() {}

    /** compat[slot][input]: whether the input fits the required slot. */
    public static boolean[][] matches(List<InfusionIngredient> required, List<ItemStack> inputs, BiPredicate<InfusionIngredient, ItemStack> fits) {
        // Makes one predicate call per slot and input pair; 12 slots and 12 inputs, for example,
        // make 144 calls.
        boolean[][] compat = new boolean[required.size()][inputs.size()];
        for (int slot = 0; slot < required.size(); slot++)
            for (int input = 0; input < inputs.size(); input++) compat[slot][input] = fits.test(required.get(slot), inputs.get(input));
        return compat;
    }

    /** The input each slot takes in a largest matching; -1 for a slot left without one. */
    public static int[] assignment(boolean[][] compat, int inputs) {
        int[] inputOfSlot = new int[compat.length];
        // inputs must equal the column count of compat; an empty compat gives an empty result.
        int[] slotOfInput = new int[inputs];
        Arrays.fill(inputOfSlot, -1);
        Arrays.fill(slotOfInput, -1);
        int[] layer = new int[compat.length];
        // Each phase tries to extend the matching from every slot still free, along paths of the
        // current shortest length.
        while (layers(compat, inputOfSlot, slotOfInput, layer))
            for (int slot = 0; slot < compat.length; slot++)
                if (inputOfSlot[slot] < 0) augment(slot, compat, inputOfSlot, slotOfInput, layer);
        return inputOfSlot;
    }

    /** Layers the slots by their distance from a free slot; true while some free input can be reached. */
    private static boolean layers(boolean[][] compat, int[] inputOfSlot, int[] slotOfInput, int[] layer) {
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int slot = 0; slot < compat.length; slot++) {
            // Free slots start at layer 0; a matched slot is reached only through the input it
            // holds.
            layer[slot] = inputOfSlot[slot] < 0 ? 0 : UNREACHED;
            if (layer[slot] == 0) queue.add(slot);
        }
        boolean reachesFree = false;
        while (!queue.isEmpty()) {
            int slot = queue.poll();
            for (int input = 0; input < slotOfInput.length; input++) {
                if (!compat[slot][input]) continue;
                int next = slotOfInput[input];
                // Reaching a free input means an augmenting path exists, so another phase is worth
                // running.
                if (next < 0) reachesFree = true;
                else if (layer[next] == UNREACHED) {
                    // Each slot gets a layer once, at its smallest distance from a free slot.
                    layer[next] = layer[slot] + 1;
                    queue.add(next);
                }
            }
        }
        return reachesFree;
    }

    /** An augmenting path that goes one layer deeper at each step. */
    private static boolean augment(int slot, boolean[][] compat, int[] inputOfSlot, int[] slotOfInput, int[] layer) {
        for (int input = 0; input < slotOfInput.length; input++) {
            if (!compat[slot][input]) continue;
            int next = slotOfInput[input];
            // A free input ends the path at once. Otherwise the slot holding the input must be
            // exactly one layer deeper and must itself re-match elsewhere before this slot may
            // take it.
            if (next < 0 || layer[next] == layer[slot] + 1 && augment(next, compat, inputOfSlot, slotOfInput, layer)) {
                // Setting both arrays as the recursion unwinds flips every edge on the path. For
                // example, slot A takes input 1 from slot B after B has moved to free input 2.
                inputOfSlot[slot] = input;
                slotOfInput[input] = slot;
                return true;
            }
        }
        // A dead end is closed off for the rest of this phase.
        layer[slot] = UNREACHED;
        return false;
    }
}
