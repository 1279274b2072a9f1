/*
 * Applies one soap wash to a player's PlayerKnowledge. The caller supplies the random roll, so the
 * outcome depends only on the two bonus flags and that roll. Temporary warp is read before it is
 * cleared, so the return value can report it.
 */
package vellenix.content;

import vellenix.research.PlayerKnowledge;

/** Washing with sanity soap: all temporary warp goes, and with luck one point of sticky warp. */
public final class WarpCleansing {
    /** The chance that a wash takes a point of sticky warp, before the bonuses below. */
    private static final float STICKY_CHANCE = 0.5F;
    /** Added to the chance while warded against warp, and again while standing in pure water. */
    private static final float BONUS = 0.25F;

    private WarpCleansing() {}

    /**
     * Clears temporary warp, then lowers sticky warp by one when roll (0 to 1) falls under the
     * chance: 0.5, 0.75 warded or in pure water, certain with both. The warp event counter is
     * capped at the warp left, so cleansed warp cannot still bring on events. Returns whether any
     * warp went.
     */
    public static boolean wash(PlayerKnowledge knowledge, boolean ward, boolean pureWater, float roll) {
        int temporary = knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY);
        knowledge.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 0);
        float chance = STICKY_CHANCE + (ward ? BONUS : 0.0F) + (pureWater ? BONUS : 0.0F);
        // With no sticky warp the roll is ignored; otherwise a roll of 0.8 fails at 0.75 and
        // succeeds at 1.0, the chance with both bonuses.
        boolean sticky = knowledge.warp(PlayerKnowledge.WarpKind.STICKY) > 0 && roll < chance;
        if (sticky) knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, -1);
        // Runs after both changes so the cap uses the warp that remains: a counter of 12 with 3
        // total warp left becomes 3.
        knowledge.setWarpCounter(Math.min(knowledge.warpCounter(), knowledge.totalWarp()));
        // True when temporary warp existed before the wash, even if sticky warp was left
        // untouched.
        return temporary > 0 || sticky;
    }
}
