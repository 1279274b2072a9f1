/*
 * Computes fixed pixel positions and sizes for the research recipe layouts, keyed by a layout kind
 * string such as "arcane", "crucible", "infusion", "infusion_enchantment", "aspect_combine" or
 * "item_aspects". Each method is a pure function of its arguments, so callers can ask for any slot
 * in any order. Kinds not matched by name fall through to the default branches.
 */
package vellenix.compat.jei;

public class JeiRecipeLayout {
    public record Position(int x, int y) {
    }

    public static boolean infusion(String kind) {
        return kind.equals("infusion") || kind.equals("infusion_enchantment");
    }

    public static int width(String ignored) {
        return 174;
    }

    public static int header(String kind) {
        return kind.equals("infusion_enchantment") ? 10 : 0;
    }

    /**
     * Picks the height per kind; every kind not named here, infusion included, gets 150.
     */
    public static int height(String kind) {
        return kind.equals("item_aspects")
                ? 158
                : kind.equals("aspect_combine")
                ? 64
                : kind.equals("crucible") ? 132 : 150;
    }

    /**
     * Past 16 components the infusion ring gives way to a single fixed slot.
     */
    public static boolean scrollComponents(int count) {
        return count > 16;
    }

    /**
     * Example for arcane: index 4 gives column 4 % 3 = 1 and row 4 / 3 = 1, so (48, 48) on a
     * 32-pixel grid.
     */
    public static Position item(String kind, int index, int count) {
        if (kind.equals("arcane")) {
            return new Position(16 + index % 3 * 32, 16 + index / 3 * 32);
        }
        if (kind.equals("crucible")) {
            return new Position(26, 12);
        }
        if (!infusion(kind)) {
            return new Position(12, 24);
        }
        // For infusion kinds, index 0 is the centre item and the rest are placed on a ring around
        // it.
        if (index == 0) {
            return new Position(48, 44 + header(kind));
        }
        if (scrollComponents(count)) {
            return new Position(8, kind.equals("infusion_enchantment") ? 74 : 66);
        }
        // Spreads the count - 1 ring items evenly, starting straight up. With count 5, index 1 is
        // at -90 degrees and lands at (48, 4 + header), and index 2 is at 0 degrees and lands at
        // (88, 44 + header).
        double angle = Math.toRadians(-90.0D + 360.0D * (index - 1) / (count - 1));
        return new Position(48 + (int) Math.round(Math.cos(angle) * 40.0D),
                44 + header(kind) + (int) Math.round(Math.sin(angle) * 40.0D));
    }

    public static Position output(String kind) {
        return new Position(144, kind.equals("crucible") ? 12 : 40 + header(kind));
    }

    public static Position book(String kind) {
        return new Position(144, kind.equals("crucible") ? 66 : 84);
    }

    /**
     * Hit test for an 18 by 18 box at the book position; it is false for kinds that show no book.
     */
    public static boolean overBook(String kind, double x, double y) {
        Position position = book(kind);
        return !kind.equals("item_aspects") && !kind.equals("aspect_combine")
                && x >= position.x() && x < position.x() + 18
                && y >= position.y() && y < position.y() + 18;
    }

    public static int costY(String kind) {
        return kind.equals("crucible") ? 68 : kind.equals("aspect_combine") ? 24 : 110;
    }

    public static int costCapacity(String kind) {
        return kind.equals("crucible") ? 6 : kind.equals("aspect_combine") ? 4 : 16;
    }

    public static Position cost(String kind, int index, int count) {
        // Wraps the index into the kind's capacity, so index 17 with a capacity of 16 reuses slot
        // 1.
        index %= costCapacity(kind);
        int columns = kind.equals("crucible") ? 3 : kind.equals("aspect_combine") ? 4 : 8;
        // For the default kinds the row is centred on the 174-pixel width. With count 3 the start
        // is (174 - 60) / 2 = 57, and with count 20 it is capped at 8 columns, giving (174 - 160)
        // / 2 = 7.
        int start = kind.equals("crucible")
                ? 28
                : kind.equals("aspect_combine")
                ? 8
                : (174 - Math.min(count, columns) * 20) / 2;
        return new Position(start + index % columns * 20, costY(kind) + index / columns * 20);
    }
}
