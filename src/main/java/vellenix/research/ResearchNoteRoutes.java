/*
 * Assigns aspects to grid cells so every anchor of a research note is linked to the others by a
 * chain of adjacent cells whose aspects are joined by a component relation. The constructor turns
 * the aspect catalog into an undirected graph that links each aspect to each of its components.
 * witness grows a set of known cells from one anchor, attaching each other anchor through a
 * breadth-first path over free cells. attach lengthens that path with detour until walk finds an
 * aspect sequence of the path's length, and walk caches distance layers per target aspect in
 * walks.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/**
 * Finds aspect chains that connect the anchors of a research note.
 */
final class ResearchNoteRoutes {
    /**
     * Undirected component graph keyed by aspect tag; components that are not aspects in the
     * catalog are ignored.
     */
    private final Map<String, List<String>> neighbors = new LinkedHashMap<>();
    /**
     * For each target tag, layer k maps each aspect that can reach the target in exactly k links
     * to its next aspect on such a walk; layers are added on demand and reused across calls.
     */
    private final Map<String, List<Map<String, String>>> walks = new HashMap<>();

    ResearchNoteRoutes(AspectCatalog aspects) {
        for (Aspect aspect : aspects.all()) {
            neighbors.put(aspect.tag(), new ArrayList<>());
        }
        for (Aspect aspect : aspects.all()) {
            for (String component : aspect.components()) {
                if (neighbors.containsKey(component)) {
                    neighbors.get(aspect.tag()).add(component);
                    neighbors.get(component).add(aspect.tag());
                }
            }
        }
    }

    /**
     * Builds a composition witness for all anchors, trying each anchor in turn
     * as the starting seed.
     */
    Optional<Map<ResearchHex, String>> witness(Map<ResearchHex, ResearchNote.Cell> slots) {
        List<ResearchHex> anchors = slots.keySet().stream()
                .filter(hex -> slots.get(hex).anchor())
                .toList();
        if (anchors.isEmpty()) {
            return Optional.empty();
        }
        // Each anchor is tried as the start. Its index also rotates the neighbour order used by
        // attach and detour, so different starts explore the grid in different directions.
        for (int first = 0; first < anchors.size(); first++) {
            LinkedHashMap<ResearchHex, String> known = new LinkedHashMap<>();
            known.put(anchors.get(first), slots.get(anchors.get(first)).aspect());
            ArrayList<ResearchHex> todo = new ArrayList<>(anchors);
            todo.remove(first);
            while (!todo.isEmpty()) {
                boolean progress = false;
                Iterator<ResearchHex> candidates = todo.iterator();
                while (candidates.hasNext()) {
                    ResearchHex seed = candidates.next();
                    if (attach(slots, known, seed, first)) {
                        candidates.remove();
                        progress = true;
                        break;
                    }
                }
                // A full pass with no anchor attached means this start fails, and the next start
                // is tried.
                if (!progress) {
                    break;
                }
            }
            if (todo.isEmpty()) {
                return Optional.of(known);
            }
        }
        return Optional.empty();
    }

    /**
     * Searches breadth-first from seed over non-fixed cells until it touches a known cell, then
     * assigns aspects along that path. Known cells are never queued, so a known cell can be
     * reached again from another cell and offered as a new path end when a walk fails.
     */
    private boolean attach(
            Map<ResearchHex, ResearchNote.Cell> slots,
            Map<ResearchHex, String> known,
            ResearchHex seed,
            int diagonal) {
        ArrayDeque<ResearchHex> queue = new ArrayDeque<>();
        HashMap<ResearchHex, ResearchHex> parent = new HashMap<>();
        parent.put(seed, seed);
        queue.add(seed);
        while (!queue.isEmpty()) {
            ResearchHex current = queue.remove();
            for (int offset = 0; offset < 6; offset++) {
                ResearchHex neighbor = current.neighbor((offset + diagonal) % 6);
                // Cells outside the grid and cells already visited are skipped.
                if (!slots.containsKey(neighbor) || parent.containsKey(neighbor)) {
                    continue;
                }
                if (known.containsKey(neighbor)) {
                    // The path runs from seed to the known neighbour, and its link count is
                    // path.size() minus one.
                    ArrayList<ResearchHex> path = new ArrayList<>();
                    path.add(neighbor);
                    ResearchHex cursor = current;
                    while (true) {
                        path.add(cursor);
                        if (cursor.equals(seed)) {
                            break;
                        }
                        cursor = parent.get(cursor);
                    }
                    Collections.reverse(path);
                    String first = slots.get(seed).aspect();
                    String last = known.get(neighbor);
                    // Lengthen the path with detours until a walk of matching
                    // length exists.
                    while (true) {
                        // The walk ends on the known neighbour's aspect, so assigning it leaves
                        // that cell unchanged while the seed and intermediate cells get new
                        // aspects.
                        List<String> walk = walk(first, last, path.size() - 1);
                        if (walk != null) {
                            for (int index = 0; index < path.size(); index++) {
                                known.put(path.get(index), walk.get(index));
                            }
                            return true;
                        }
                        // Each detour adds a cell not yet on the path, so this loop ends once no
                        // free cell can be inserted.
                        if (!detour(path, slots, known, diagonal)) {
                            break;
                        }
                    }
                    continue;
                }
                // Fixed cells can end a path only when they are already known; they are never
                // passed through.
                if (!slots.get(neighbor).fixed()) {
                    parent.put(neighbor, current);
                    queue.add(neighbor);
                }
            }
        }
        return false;
    }

    /** Inserts one free cell between the first pair of path cells that allows it. */
    private static boolean detour(
            List<ResearchHex> path,
            Map<ResearchHex, ResearchNote.Cell> slots,
            Map<ResearchHex, String> known,
            int diagonal) {
        for (int index = 1; index < path.size(); index++) {
            for (int offset = 0; offset < 6; offset++) {
                ResearchHex side = path.get(index - 1)
                        .neighbor((offset + diagonal) % 6);
                ResearchNote.Cell cell = slots.get(side);
                if (cell != null && !cell.fixed() && !known.containsKey(side)
                        && !path.contains(side) && side.distance(path.get(index)) == 1) {
                    path.add(index, side);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a chain of aspects from {@code from} to {@code to} with exactly
     * {@code distance} component links, or {@code null} if there is none.
     */
    private List<String> walk(String from, String to, int distance) {
        List<Map<String, String>> toward = walks.computeIfAbsent(to, target -> {
            ArrayList<Map<String, String>> layers = new ArrayList<>();
            layers.add(Map.of(target, target));
            return layers;
        });
        // Grows layers until layer distance exists: every neighbour of an aspect in the previous
        // layer enters the next layer pointing back to it, keeping the first pointer found. Walks
        // may revisit aspects, so an aspect can appear in many layers.
        while (toward.size() <= distance) {
            LinkedHashMap<String, String> next = new LinkedHashMap<>();
            for (String source : toward.get(toward.size() - 1).keySet()) {
                for (String component : neighbors.getOrDefault(source, List.of())) {
                    next.putIfAbsent(component, source);
                }
            }
            toward.add(next);
        }
        if (!toward.get(distance).containsKey(from)) {
            return null;
        }
        ArrayList<String> walk = new ArrayList<>();
        walk.add(from);
        for (int step = distance; step > 0; step--) {
            from = toward.get(step).get(from);
            walk.add(from);
        }
        return walk;
    }

}
