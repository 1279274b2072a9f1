/*
 * Decodes a research note's fixed starting layout from JSON into an ordered, unmodifiable map of
 * hex cells, each holding an aspect name or none.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A fixed research note layout: the cells a note for this research starts with. A cell without an
 * aspect is a free cell that belongs to the grid.
 */
public record ResearchNoteLayout(Map<ResearchHex, Cell> cells) {
    /** aspect is null for a free cell. */
    public record Cell(String aspect) {}

    public ResearchNoteLayout {
        cells = Collections.unmodifiableMap(new LinkedHashMap<>(cells));
    }

    /** {"cells":[{"q":0,"r":0,"aspect":"aer"},{"q":1,"r":0}]}; a cell listed twice is an error. */
    public static ResearchNoteLayout decode(JsonElement source) {
        LinkedHashMap<ResearchHex, Cell> cells = new LinkedHashMap<>();
        for (JsonElement element : source.getAsJsonObject().getAsJsonArray("cells")) {
            JsonObject cell = element.getAsJsonObject();
            ResearchHex hex = new ResearchHex(cell.get("q").getAsInt(), cell.get("r").getAsInt());
            // A missing aspect and a JSON null aspect both give a free cell; aspect names are not
            // checked against any catalog here.
            String aspect = cell.has("aspect") && !cell.get("aspect").isJsonNull() ? cell.get("aspect").getAsString() : null;
            // putIfAbsent keeps the first cell and reports the clash, so a repeated cell fails
            // instead of silently replacing the first.
            if (cells.putIfAbsent(hex, new Cell(aspect)) != null)
                throw new IllegalArgumentException("Duplicate research note cell " + hex);
        }
        // A layout must list at least one cell.
        if (cells.isEmpty()) throw new IllegalArgumentException("Empty research note layout");
        return new ResearchNoteLayout(cells);
    }
}
