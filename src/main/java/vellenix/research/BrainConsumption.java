/*
 * Rolls the warp that one zombie brain adds and returns it as a Gain of kind and amount. It only
 * draws from the given random and applies nothing itself.
 */
package vellenix.research;

import net.minecraft.util.RandomSource;

/** The warp eating a zombie brain leaves: usually passing, now and then lasting. */
public final class BrainConsumption {
    /** The warp kind and the amount one brain adds. */
    public record Gain(PlayerKnowledge.WarpKind kind, int amount) {}

    private BrainConsumption() {}

    /** One brain in ten adds a point of sticky warp; the others add 1 to 3 temporary warp. */
    public static Gain roll(RandomSource random) {
        if (random.m_188501_() < 0.1F) return new Gain(PlayerKnowledge.WarpKind.STICKY, 1);
        return new Gain(PlayerKnowledge.WarpKind.TEMPORARY, 1 + random.m_188503_(3));
    }
}
