/*
 * Holds a research note's key, its cells by hex position and its solved flag; the constructor
 * rejects a null key and fixes the cells in their given order.
 */
package vellenix.research;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A research note: the hex grid a player solves at the research table for one research, and
 * whether it has been solved.
 */
public record ResearchNote(String key, Map<ResearchHex, Cell> cells, boolean complete) {
    /**
     * aspect is null for an empty cell. Anchors are the aspects the note starts with, which the
     * solution must connect; fixed cells cannot be changed; negative cells block the way.
     */
    public record Cell(String aspect, boolean anchor, boolean fixed, boolean negative) {
        public boolean occupied() { return aspect != null; }
    }

    public ResearchNote {
        Objects.requireNonNull(key);
        // The LinkedHashMap copy keeps insertion order, which ResearchNoteNbt.write follows when
        // it lists cells.
        cells = Collections.unmodifiableMap(new LinkedHashMap<>(cells));
    }
}
