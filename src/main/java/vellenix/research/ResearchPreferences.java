/*
 * Holds a player's table settings and packs them into four bits, so they travel as a single int
 * and unpack back to the same record.
 */
package vellenix.research;

import java.util.Objects;

/**
 * One player's research table settings: how the aspect list is sorted and whether notes refill
 * automatically. Kept with the player's knowledge so they follow the player between tables.
 */
public record ResearchPreferences(Sort sort, boolean descending, boolean autoRefill) {
    public enum Sort { ALPHABETICAL, AMOUNT, TIER }

    /** Packs to 0, so a client that has not heard from the server yet reads the default. */
    public static final ResearchPreferences DEFAULT = new ResearchPreferences(Sort.ALPHABETICAL, false, false);

    public ResearchPreferences { Objects.requireNonNull(sort); }

    /** Bits 0-1 hold the sort, bit 2 descending and bit 3 auto refill. */
    public int packed() { return sort.ordinal() | (descending ? 4 : 0) | (autoRefill ? 8 : 0); }

    /** Throws for bits that no preferences pack to. */
    public static ResearchPreferences unpack(int packed) {
        // Bits above 3 are rejected, and so is a sort field of 3, since Sort has only three
        // constants. For example, 6 unpacks to TIER, descending, no auto refill, and 16 throws.
        if ((packed & ~15) != 0 || (packed & 3) >= Sort.values().length) throw new IllegalArgumentException("Invalid research preferences " + packed);
        return new ResearchPreferences(Sort.values()[packed & 3], (packed & 4) != 0, (packed & 8) != 0);
    }
}
