/*
 * Cuts holes in a research note grid by deleting free cells while keeping a set of cells that
 * links every anchor. The three-argument carve first asks connectingSubtree for that set, which it
 * builds from several randomized breadth-first trees over the non-negative cells. It then removes
 * random unoccupied cells outside the set from the slots map in place. The random operator is
 * called with a bound and must return a value from zero up to, but not including, that bound.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntUnaryOperator;

/**
 * Removes free cells from a research note grid while keeping the anchors
 * connected.
 */
final class ResearchNoteHoles {
    /**
     * Number of random trees tried; more tries give a better chance of finding a smaller
     * connecting set.
     */
    private static final int TREE_CANDIDATES = 8;

    private ResearchNoteHoles() {
    }

    /**
     * Does nothing for a non-positive hole count, when no anchor exists, or when the anchors
     * cannot all be connected.
     */
    static void carve(Map<ResearchHex, ResearchNote.Cell> slots, int holes, IntUnaryOperator random) {
        if (holes <= 0) {
            return;
        }
        Optional<Set<ResearchHex>> preserved = connectingSubtree(slots, random);
        if (preserved.isEmpty()) {
            return;
        }
        carve(slots, holes, random, preserved.get());
    }

    static void carve(
            Map<ResearchHex, ResearchNote.Cell> slots,
            int holes,
            IntUnaryOperator random,
            Set<ResearchHex> preserved) {
        // Only unoccupied cells outside the preserved set are candidates, so occupied and
        // preserved cells are never removed.
        ArrayList<ResearchHex> removable = new ArrayList<>(slots.keySet().stream()
                .filter(hex -> !slots.get(hex).occupied() && !preserved.contains(hex))
                .toList());
        // Asking for more holes than there are candidates removes all candidates.
        int amount = Math.min(holes, removable.size());
        for (int index = 0; index < amount; index++) {
            // Partial Fisher-Yates shuffle: each step picks uniformly from the not-yet-chosen
            // tail. With 5 candidates and 2 holes, step 0 picks from positions 0 to 4 and step 1
            // from 1 to 4, so no cell is removed twice.
            int choice = index + random.applyAsInt(removable.size() - index);
            Collections.swap(removable, index, choice);
            slots.remove(removable.get(index));
        }
    }

    /**
     * Finds a small set of non-negative cells connecting all anchors: the
     * smallest of several randomized breadth-first trees, each rooted at a
     * random anchor.  Empty if there are no anchors or one cannot be reached.
     */
    static Optional<Set<ResearchHex>> connectingSubtree(
            Map<ResearchHex, ResearchNote.Cell> slots,
            IntUnaryOperator random) {
        // Sorting by q then r gives the cells a fixed index order, so the same random sequence
        // yields the same tree regardless of map iteration order. Negative cells are excluded, so
        // they never lie on a connecting path, and an anchor marked negative is not counted.
        List<ResearchHex> hexes = slots.keySet().stream()
                .filter(hex -> !slots.get(hex).negative())
                .sorted(Comparator.comparingInt(ResearchHex::q).thenComparingInt(ResearchHex::r))
                .toList();
        HashMap<ResearchHex, Integer> indices = new HashMap<>();
        ArrayList<Integer> anchors = new ArrayList<>();
        for (int index = 0; index < hexes.size(); index++) {
            indices.put(hexes.get(index), index);
            if (slots.get(hexes.get(index)).anchor()) {
                anchors.add(index);
            }
        }
        if (anchors.isEmpty()) {
            return Optional.empty();
        }
        // Each cell's adjacency lists only neighbours that are themselves non-negative slots.
        int[][] adjacency = new int[hexes.size()][];
        for (int index = 0; index < hexes.size(); index++) {
            int[] candidates = new int[6];
            int amount = 0;
            for (int side = 0; side < 6; side++) {
                Integer neighbor = indices.get(hexes.get(index).neighbor(side));
                if (neighbor != null) {
                    candidates[amount++] = neighbor;
                }
            }
            adjacency[index] = Arrays.copyOf(candidates, amount);
        }

        Set<ResearchHex> finest = null;
        int[] parent = new int[hexes.size()];
        int[] open = new int[hexes.size()];
        for (int candidate = 0; candidate < TREE_CANDIDATES; candidate++) {
            // In parent, -2 means unvisited and -1 marks the root.
            Arrays.fill(parent, -2);
            int root = anchors.get(random.applyAsInt(anchors.size()));
            parent[root] = -1;
            open[0] = root;
            int tail = 1;
            for (int head = 0; head < tail; head++) {
                int current = open[head];
                int[] candidates = adjacency[current];
                // Shuffles the neighbour order in place before expanding, which randomizes which
                // parent each cell gets; the shuffled order carries over into later candidates.
                for (int index = candidates.length - 1; index > 0; index--) {
                    int selected = random.applyAsInt(index + 1);
                    int swap = candidates[index];
                    candidates[index] = candidates[selected];
                    candidates[selected] = swap;
                }
                for (int neighbor : candidates) {
                    if (parent[neighbor] == -2) {
                        parent[neighbor] = current;
                        open[tail++] = neighbor;
                    }
                }
            }
            HashSet<ResearchHex> tree = new HashSet<>();
            for (int anchor : anchors) {
                // An unreachable anchor means the anchors lie in different components, so no root
                // could connect them and the search stops.
                if (parent[anchor] == -2) {
                    return Optional.empty();
                }
                // Each anchor's path up to the root is added until it meets a cell already in the
                // tree, so the union is a subtree spanning all anchors.
                for (int index = anchor; index != -1 && tree.add(hexes.get(index)); index = parent[index]) {
                    // Walk up to the root or to a cell already in the tree.
                }
            }
            if (finest == null || tree.size() < finest.size()) {
                finest = tree;
            }
            // A tree cannot be smaller than the anchor set, so reaching that size ends the search
            // early; for example, two adjacent anchors give a two-cell tree.
            if (finest.size() == anchors.size()) {
                break;
            }
        }
        return Optional.of(Set.copyOf(finest));
    }
}
