/*
 * A dry run of a queue of focus upgrades. create() applies each id in order to a one-item copy of
 * the focus, checks it at the copy's next rank, and adds up the vis cost and experience as it
 * goes. Any failure discards the whole plan, so a plan exists only if every step succeeded. The
 * experience helpers turn levels into points along the level curve, so a plan's level cost can be
 * set against a player's total points.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;

import thaumcraft.api.wands.FocusUpgradeType;

/**
 * A queue of upgrades checked against a focus at the focal manipulator. Each upgrade goes in at the
 * focus's next free rank, as the upgrades before it leave the focus, so the plan knows the vis cost,
 * the experience and the focus it ends with before anything is paid.
 */
public final class FocalUpgradePlan {
    private final ItemStack result;
    private final AspectAmounts cost;
    private final int experience;

    private FocalUpgradePlan(ItemStack result, AspectAmounts cost, int experience) {
        this.result = result;
        this.cost = cost;
        this.experience = experience;
    }

    /**
     * The plan, or null when the queue is empty or one upgrade in it cannot go in: an unknown id, no
     * free rank left, not offered at its rank, or refused by the focus or the upgrade's behaviour.
     * The player may be null (a job resumed or rechecked with nobody at the table).
     */
    public static FocalUpgradePlan create(ItemStack focus, List<Integer> ids, Player player) {
        // An empty queue, or an item that is not a WandFocusItem, gives null before any copy is
        // made.
        if (ids.isEmpty() || !(focus.m_41720_() instanceof WandFocusItem item)) return null;
        // The upgrades go onto a copy, so the focus in the table is untouched until the job ends.
        ItemStack result = focus.m_255036_(1);
        AspectAmounts cost = new AspectAmounts();
        int experience = 0;
        for (int id : ids) {
            FocusUpgrade upgrade = FocusUpgrade.byId(id).orElse(null);
            // nextRank reads the copy, which already carries the earlier upgrades of this queue,
            // so each upgrade is checked at the rank left free after the one before it.
            int rank = item.nextRank(result);
            // The checks run in order, and only the last one, applyUpgrade, changes the copy.
            // Ranks above 5 are refused. A failure at any step returns null, dropping the partly
            // upgraded copy and the partial cost.
            if (upgrade == null || rank > 5 || !item.availableUpgrades(result, rank).contains(upgrade)
                    || !item.canApplyUpgrade(result, player, upgrade, rank) || !FocusUpgradeType.canApply(upgrade, result, player, rank)
                    || !item.applyUpgrade(result, upgrade, rank)) return null;
            cost.add(FocalManipulatorBlockEntity.cost(upgrade, rank));
            // Experience grows by the rank used: upgrades going in at ranks 1, 2 and 3 cost 1 + 2
            // + 3 = 6 levels.
            experience += rank;
        }
        return new FocalUpgradePlan(result, cost, experience);
    }

    /** The focus with every upgrade of the queue in, one item. */
    public ItemStack result() { return result.m_41777_(); }

    /** The primal vis the whole queue costs, as a copy. */
    public AspectAmounts cost() { return cost.copy(); }

    /** Experience levels the queue costs: each upgrade as many as the rank it goes in at. */
    public int experience() { return experience; }

    /** The experience points it takes to climb from level 0 to the given level. */
    public static int experiencePoints(int levels) {
        int points = 0;
        // Adds up each step from level 0; for example, experiencePoints(3) is 7 + 9 + 11 = 27.
        for (int level = 0; level < levels; level++) points += pointsForLevel(level);
        return points;
    }

    /** The player's experience in points: the levels they hold plus their progress toward the next. */
    public static int availablePoints(Player player) {
        // Adds the f_36079_ share of the current level's step: at level 3 with 0.5, this gives 27
        // + round(0.5 * 13) = 27 + 7 = 34.
        return experiencePoints(player.f_36078_) + Math.round(player.f_36079_ * pointsForLevel(player.f_36078_));
    }

    /** The game's level curve: what it takes to go from this level to the next. */
    private static int pointsForLevel(int level) {
        // Three linear bands: level 14 needs 7 + 28 = 35, level 15 needs 37, level 30 needs 112,
        // and each level past 30 adds 9 more.
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }
}
