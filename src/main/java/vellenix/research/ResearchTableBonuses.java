/*
 * Rolls the bonus aspects a research table's surroundings add to the set it already holds. The
 * caller steps a tick counter with nextCounter and recalculates when the counter comes back to 0.
 * recalculate copies the existing bonuses, rolls the site chances, then rolls every block in the
 * cube around the table. All world reading goes through Environment and all randomness through the
 * random operator, so a roll depends on nothing else.
 */
package vellenix.research;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntUnaryOperator;

/**
 * The bonus aspects a research table's surroundings offer. Every RECALC_INTERVAL ticks the table
 * rolls for new ones; a bonus pays one written aspect instead of the player's pool and stays until
 * it is spent, so a roll only ever adds.
 */
public final class ResearchTableBonuses {
    /** Ticks between two recalculations. */
    static final int RECALC_INTERVAL = 600;
    /** Blocks within this distance of the table on every axis count. */
    static final int RANGE = 8;
    /** One chance in this many, per roll, for each bookshelf (cognitio) and each brain in a jar (any aspect). */
    static final int BOOKSHELF_CHANCE = 300;
    static final int BRAIN_JAR_CHANCE = 100;
    /** One chance in this many for darkness (perditio) and for a table high up (aer) or deep down (terra). */
    static final int SITE_CHANCE = 20;

    private ResearchTableBonuses() {}

    /** What the table reads of its surroundings; at() takes offsets from the table. */
    public interface Environment {
        /**
         * tableY and minimumHeight are only used as a difference, compared against height, so all
         * three must be on one vertical scale; height is the full span that is split into halves
         * and sixths.
         */
        int tableY();

        int height();

        int minimumHeight();

        /** Night, little light above the table and no sky over it. */
        boolean darkCoveredNight();

        /**
         * Offsets run from -RANGE to RANGE on each axis, and (0, 0, 0), the table itself, is never
         * asked for; recalculate reads kind() straight away, so Source.NONE, not null, stands for
         * nothing.
         */
        Source at(int x, int y, int z);
    }

    public enum Kind { NONE, PRIMAL, BRAIN_JAR, BOOKSHELF }

    /** What one block offers: a primal aspect at one chance in chance, a brain jar, a bookshelf, or nothing. */
    public record Source(Kind kind, String aspect, int chance) {
        public static final Source NONE = new Source(Kind.NONE, null, 0);

        /**
         * Only PRIMAL is checked, since the bookshelf and brain jar factories set their own
         * values. NONE has chance 0 but is skipped before any roll.
         */
        public Source {
            Objects.requireNonNull(kind);
            if (kind == Kind.PRIMAL && (aspect == null || chance < 1)) throw new IllegalArgumentException("A primal source needs an aspect and a chance of at least 1");
        }

        public static Source primal(String aspect, int chance) { return new Source(Kind.PRIMAL, aspect, chance); }

        /**
         * A brain jar carries no aspect; recalculate draws one from order when the jar wins its
         * roll.
         */
        public static Source brainJar() { return new Source(Kind.BRAIN_JAR, null, BRAIN_JAR_CHANCE); }

        public static Source bookshelf() { return new Source(Kind.BOOKSHELF, "cognitio", BOOKSHELF_CHANCE); }
    }

    /** The counter after one more tick; it comes back to 0, the tick that recalculates, every RECALC_INTERVAL + 1 ticks. */
    public static int nextCounter(int counter) {
        int next = counter + 1;
        // With RECALC_INTERVAL 600, 599 gives 600 and 600 gives 0, so the counts 0 through 600
        // make one cycle of 601 ticks.
        return next > RECALC_INTERVAL ? 0 : next;
    }

    /**
     * The existing bonuses plus what this roll adds. random(n) gives a value in [0, n). Darkness
     * rolls for perditio; a table in the upper half of the world's height rolls for aer and one in
     * its lowest sixth for terra; then every block within RANGE rolls for what it offers, a brain
     * jar for an aspect drawn from order (the catalog's aspect tags).
     */
    public static Set<String> recalculate(Set<String> existing, Environment environment, List<String> order, IntUnaryOperator random) {
        // Copying leaves the caller's set untouched and keeps existing bonuses first, in their
        // order; the set drops a duplicate, so rolling an aspect already held changes nothing.
        Set<String> bonuses = new LinkedHashSet<>(existing);
        if (environment.darkCoveredNight() && random.applyAsInt(SITE_CHANCE) == 0) bonuses.add("perditio");
        // With minimum -64 and height 384, a table at y 150 gives above 214, and 428 > 384 rolls
        // for aer; one at y -10 gives above 54, and 324 < 384 rolls for terra. The two ranges
        // cannot overlap, and between them neither rolls. Each test short-circuits before random
        // is called, so random is only drawn for rolls that apply.
        int above = environment.tableY() - environment.minimumHeight();
        if (above * 2 > environment.height() && random.applyAsInt(SITE_CHANCE) == 0) bonuses.add("aer");
        if (above * 6 < environment.height() && random.applyAsInt(SITE_CHANCE) == 0) bonuses.add("terra");
        // With RANGE 8 the cube is 17 blocks a side, so up to 4912 blocks roll per recalculation;
        // the x, y, z nesting fixes the order in which random values are drawn and new bonuses are
        // added.
        for (int x = -RANGE; x <= RANGE; x++)
            for (int y = -RANGE; y <= RANGE; y++)
                for (int z = -RANGE; z <= RANGE; z++) {
                    if (x == 0 && y == 0 && z == 0) continue;
                    Source source = environment.at(x, y, z);
                    // NONE is skipped before rolling, so its chance of 0 never reaches random; any
                    // other source wins only on a roll of 0, e.g. one in 300 for a bookshelf.
                    if (source.kind() == Kind.NONE || random.applyAsInt(source.chance()) != 0) continue;
                    if (source.kind() == Kind.BRAIN_JAR) {
                        // A winning brain jar takes a second roll to pick from order; with an
                        // empty order it adds nothing and that roll is not made.
                        if (!order.isEmpty()) bonuses.add(order.get(random.applyAsInt(order.size())));
                    } else bonuses.add(source.aspect());
                }
        return bonuses;
    }
}
