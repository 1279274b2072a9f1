/*
 * Builds and edits the hex-grid notes of research and decides when one is solved. create() either
 * copies a research's fixed layout or builds one with generate(). generate() fills a hexagon of
 * cells, spreads anchors on its rim with ring(), drops seeds with seed() and carves holes. A
 * layout is kept only when the routes helper finds a witness chain for it. place() rewrites one
 * cell and recomputes completion with linked(), a breadth-first search over related neighbours.
 * Every edit goes into a copied cell map, never into the given note's own map.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.IntUnaryOperator;

import javax.annotation.Nullable;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/**
 * Makes research notes and writes on them. A note is a hex grid whose anchors (the research's
 * aspects) must be linked by a chain of written aspects, each next to one it is made of or that is
 * made of it.
 */
public final class ResearchNotes {
    /** Generated layouts tried before giving up, since a draw can leave anchors no chain links. */
    private static final int ATTEMPTS = 16;
    /**
     * The one value used for every free or erased cell on a grid.
     */
    private static final ResearchNote.Cell FREE = new ResearchNote.Cell(null, false, false, false);

    private final AspectCatalog aspects;
    /**
     * Witness search that create() uses to accept only layouts that can be solved; it works from
     * the same aspect catalog as linked().
     */
    private final ResearchNoteRoutes routes;

    public ResearchNotes(AspectCatalog aspects) {
        this.aspects = aspects;
        this.routes = new ResearchNoteRoutes(aspects);
    }

    /**
     * A new note for the research, only when a witness chain shows it can be solved. Without
     * randomized layouts a research always gets the same note: its fixed layout, or the one drawn
     * from a random seeded with its key.
     */
    public Optional<ResearchNote> create(ResearchDefinition research, boolean randomized, IntUnaryOperator random) {
        // A randomized note skips the fixed layout entirely, so a research with a layout still
        // gets generated grids when randomized.
        if (!randomized && research.noteLayout().isPresent()) {
            LinkedHashMap<ResearchHex, ResearchNote.Cell> cells = new LinkedHashMap<>();
            research.noteLayout().get().cells().forEach((hex, cell) ->
                    cells.put(hex, cell.aspect() == null ? FREE : new ResearchNote.Cell(cell.aspect(), true, true, false)));
            // An unsolvable fixed layout gives an empty Optional here; it does not fall back to
            // generation.
            return routes.witness(cells).map(witness -> new ResearchNote(research.key(), cells, false));
        }
        // A new Random seeded with the key is made on each call, so it repeats the same draws
        // every time. All attempts, and so the chosen layout, are therefore the same for that
        // research.
        IntUnaryOperator draw = randomized ? random : new Random(research.key().hashCode())::nextInt;
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            Map<ResearchHex, ResearchNote.Cell> cells = generate(research, draw);
            // The first attempt with a witness wins; later attempts run only after unsolvable
            // draws.
            if (routes.witness(cells).isPresent()) return Optional.of(new ResearchNote(research.key(), cells, false));
        }
        return Optional.empty();
    }

    /**
     * A hex grid of radius complexity + 1 (at least 2). The research's aspects are anchors spread
     * evenly around the rim from a random start (one aspect is anchored twice, opposite itself);
     * inner seeds are anchors and negative seeds blocking cells on random inner cells; then
     * radius to twice the radius free cells are carved away, keeping the anchors connected.
     */
    private Map<ResearchHex, ResearchNote.Cell> generate(ResearchDefinition research, IntUnaryOperator random) {
        // Complexity 0 or 1 both give radius 2, and complexity 3 gives radius 4.
        int radius = Math.max(2, research.complexity() + 1);
        LinkedHashMap<ResearchHex, ResearchNote.Cell> cells = new LinkedHashMap<>();
        ResearchHex center = new ResearchHex(0, 0);
        // Axial coordinates: for each q, r takes only the values that keep -q-r within the radius.
        // That gives 3·radius·(radius+1)+1 cells, for example 19 for radius 2.
        for (int q = -radius; q <= radius; q++)
            for (int r = Math.max(-radius, -q - radius); r <= Math.min(radius, -q + radius); r++)
                cells.put(new ResearchHex(q, r), FREE);
        List<String> anchors = new ArrayList<>(research.aspects().keySet());
        // A single aspect is listed twice so there are two anchors to link; the spacing below puts
        // them half the rim apart.
        if (anchors.size() == 1) anchors.add(anchors.get(0));
        List<ResearchHex> rim = ring(radius);
        // A random starting index among the 6·radius rim cells.
        int start = random.applyAsInt(rim.size());
        for (int index = 0; index < anchors.size(); index++)
            cells.put(rim.get((start + index * rim.size() / anchors.size()) % rim.size()), new ResearchNote.Cell(anchors.get(index), true, true, false));
        // Inner seeds go first, so negative seeds, which also take only unoccupied cells, never
        // cover them.
        for (String seed : research.noteSeeds().inner()) seed(cells, center, radius, random, new ResearchNote.Cell(seed, true, true, false));
        for (String seed : research.noteSeeds().negative()) seed(cells, center, radius, random, new ResearchNote.Cell(seed, false, true, true));
        // For radius 3 the draw is 0 to 3, so 3 to 6 cells are carved.
        ResearchNoteHoles.carve(cells, radius + random.applyAsInt(radius + 1), random);
        return cells;
    }

    /** Puts the cell on a random free cell inside the rim; a grid with none left takes no seed. */
    private static void seed(Map<ResearchHex, ResearchNote.Cell> cells, ResearchHex center, int radius, IntUnaryOperator random, ResearchNote.Cell cell) {
        // Only unoccupied cells strictly inside the rim qualify, so rim anchors and earlier seeds
        // are never replaced.
        List<ResearchHex> inner = cells.keySet().stream()
                .filter(hex -> hex.distance(center) < radius && !cells.get(hex).occupied()).toList();
        if (!inner.isEmpty()) cells.put(inner.get(random.applyAsInt(inner.size())), cell);
    }

    /** The cells at exactly the radius, in order around the grid. */
    private static List<ResearchHex> ring(int radius) {
        List<ResearchHex> ring = new ArrayList<>();
        // Starting on the corner in direction 4, each side then walks radius steps along its own direction.
        ResearchHex hex = new ResearchHex(-radius, radius);
        for (int side = 0; side < 6; side++)
            for (int step = 0; step < radius; step++) {
                ring.add(hex);
                hex = hex.neighbor(side);
            }
        return ring;
    }

    /** The smallest grid radius create() makes; notes made before that rule may be smaller. */
    private static final int MINIMUM_RADIUS = 2;

    /**
     * An unfinished note whose grid reaches less than the minimum radius from its centre gets the
     * missing cells within that radius as free cells; any other note comes back as the same
     * instance.
     */
    public static ResearchNote expandUndersized(ResearchNote note) {
        ResearchHex center = new ResearchHex(0, 0);
        // A complete note is left alone. Any cell at distance 2 or more means the grid already
        // reaches the minimum radius.
        if (note.complete() || note.cells().keySet().stream().anyMatch(hex -> hex.distance(center) >= MINIMUM_RADIUS)) return note;
        LinkedHashMap<ResearchHex, ResearchNote.Cell> cells = new LinkedHashMap<>(note.cells());
        for (int q = -MINIMUM_RADIUS; q <= MINIMUM_RADIUS; q++)
            for (int r = Math.max(-MINIMUM_RADIUS, -q - MINIMUM_RADIUS); r <= Math.min(MINIMUM_RADIUS, -q + MINIMUM_RADIUS); r++)
                cells.putIfAbsent(new ResearchHex(q, r), FREE);
        return new ResearchNote(note.key(), cells, false);
    }

    /**
     * An anchor on the rim whose every neighbour is carved away or negative can never be linked.
     * Such anchors get their carved neighbours inside the grid back as free cells; a note with none
     * comes back as the same instance.
     */
    public ResearchNote restoreBlockedRimNote(ResearchNote note) {
        if (note.complete() || note.cells().isEmpty()) return note;
        ResearchHex center = new ResearchHex(0, 0);
        // The rim is the largest distance any remaining cell has from the centre. The fallback 0
        // is never used, because empty notes returned above.
        int radius = note.cells().keySet().stream().mapToInt(hex -> hex.distance(center)).max().orElse(0);
        LinkedHashMap<ResearchHex, ResearchNote.Cell> cells = new LinkedHashMap<>(note.cells());
        boolean restored = false;
        for (var entry : note.cells().entrySet()) {
            ResearchHex hex = entry.getKey();
            // Only anchors on that rim are examined; inner anchors are never restored.
            if (!entry.getValue().anchor() || hex.distance(center) != radius) continue;
            boolean blocked = true;
            for (int side = 0; side < 6 && blocked; side++) {
                // A neighbour that is missing from the map or is negative blocks. One present
                // neighbour that is not negative frees the anchor.
                ResearchNote.Cell next = note.cells().get(hex.neighbor(side));
                if (next != null && !next.negative()) blocked = false;
            }
            if (!blocked) continue;
            for (int side = 0; side < 6; side++) {
                ResearchHex next = hex.neighbor(side);
                // Positions beyond the rim stay absent. putIfAbsent returns null only for a truly
                // missing cell, so a note with nothing to restore comes back unchanged.
                if (next.distance(center) <= radius && cells.putIfAbsent(next, FREE) == null) restored = true;
            }
        }
        return restored ? new ResearchNote(note.key(), cells, linked(cells)) : note;
    }

    /**
     * The note with the aspect written into the cell (null erases it), complete once its anchors
     * are linked; empty when the note is complete, or the cell is not on it or fixed.
     */
    public Optional<ResearchNote> place(ResearchNote note, ResearchHex hex, @Nullable String aspect) {
        ResearchNote.Cell cell = note.cells().get(hex);
        // Fixed cells can't be rewritten. A cell written earlier by place() can be overwritten or
        // erased.
        if (note.complete() || cell == null || cell.fixed()) return Optional.empty();
        LinkedHashMap<ResearchHex, ResearchNote.Cell> cells = new LinkedHashMap<>(note.cells());
        // A written aspect is neither an anchor, fixed nor negative, which is why a later place()
        // may erase it.
        cells.put(hex, aspect == null ? FREE : new ResearchNote.Cell(aspect, false, false, false));
        return Optional.of(new ResearchNote(note.key(), cells, linked(cells)));
    }

    /**
     * Whether every anchor can be reached from the first through written cells, each step between
     * neighbours whose aspects are related (one is made of the other). Negative cells link nothing.
     */
    public boolean linked(Map<ResearchHex, ResearchNote.Cell> cells) {
        // The first anchor in map order starts the search, so a grid with a single anchor is
        // linked at once.
        List<ResearchHex> anchors = cells.keySet().stream().filter(hex -> cells.get(hex).anchor()).toList();
        // A grid with no anchors never counts as linked, so such a note can never complete.
        if (anchors.isEmpty()) return false;
        Set<ResearchHex> reached = new HashSet<>(List.of(anchors.get(0)));
        ArrayDeque<ResearchHex> open = new ArrayDeque<>(reached);
        while (!open.isEmpty()) {
            ResearchHex current = open.remove();
            // When the catalog doesn't know the aspect, here is empty and no step leaves this
            // cell.
            Optional<Aspect> here = aspects.find(cells.get(current).aspect());
            for (int side = 0; side < 6; side++) {
                ResearchHex next = current.neighbor(side);
                ResearchNote.Cell cell = cells.get(next);
                // Free, negative and already reached cells are skipped, so no chain passes through
                // them.
                if (cell == null || !cell.occupied() || cell.negative() || reached.contains(next)) continue;
                Optional<Aspect> there = aspects.find(cell.aspect());
                if (here.isPresent() && there.isPresent() && aspects.areRelated(here.get(), there.get())) {
                    reached.add(next);
                    open.add(next);
                }
            }
        }
        return reached.containsAll(anchors);
    }
}
