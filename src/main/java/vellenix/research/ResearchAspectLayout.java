/*
 * Computes icon positions for a map of aspects, taking each entry's row and column from its index;
 * an empty map gives an empty list.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Places a recipe's aspects on a book page: rows of perRow icons 18 pixels apart, from (x, y)
 * downwards, in the map's order. A last row that is not full is centred under the full ones.
 */
public final class ResearchAspectLayout {
    private static final int STEP = 18;

    private ResearchAspectLayout() {
    }

    public record Glyph(String aspect, int amount, int x, int y) {
    }

    /** Example: 8 aspects at 6 a row give 6 at y, then 2 at y + 18 starting at x + 36. */
    public static List<Glyph> grid(Map<String, Integer> aspects, int perRow, int x, int y) {
        List<Glyph> glyphs = new ArrayList<>();
        int count = aspects.size(), index = 0;
        for (Map.Entry<String, Integer> entry : aspects.entrySet()) {
            int row = index / perRow, column = index % perRow;
            // Only the last row can hold fewer than perRow, and half its unused width shifts it
            // right to centre it. perRow must be positive, because 0 divides by zero for any
            // entry.
            int inRow = Math.min(perRow, count - row * perRow);
            glyphs.add(new Glyph(entry.getKey(), entry.getValue(), x + (perRow - inRow) * STEP / 2 + column * STEP, y + row * STEP));
            index++;
        }
        return glyphs;
    }
}
