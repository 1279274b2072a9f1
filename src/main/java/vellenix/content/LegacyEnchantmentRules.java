/*
 * Holds numeric rules for two legacy enchantments: per-kind level limits, weights and cost ranges,
 * a haste acceleration formula, and primal aspect costs for repair.
 */
package vellenix.content;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class LegacyEnchantmentRules {
    public enum Kind {
        HASTE(3, 3, 15, 9),
        REPAIR(2, 2, 20, 10);

        private final int levels;
        private final int weight;
        private final int minimum;
        private final int step;

        Kind(int levels, int weight, int minimum, int step) {
            this.levels = levels;
            this.weight = weight;
            this.minimum = minimum;
            this.step = step;
        }

        public int maxLevel() {
            return levels;
        }

        public int weight() {
            return weight;
        }

        /**
         * HASTE level 2 costs 15 + 9 = 24, with maxCost 74.
         */
        public int minCost(int enchantmentLevel) {
            return minimum + (enchantmentLevel - 1) * step;
        }

        public int maxCost(int enchantmentLevel) {
            return minCost(enchantmentLevel) + 50;
        }
    }

    private LegacyEnchantmentRules() { }

    public static float hasteAcceleration(
            int level,
            boolean forward,
            boolean flying,
            boolean airborne,
            boolean water) {
        // No boost for a non-positive level, no forward movement or flying; airborne and water
        // each halve it, so level 3 in both gives 0.045 / 4 = 0.01125.
        if (level <= 0 || !forward || flying) return 0f;
        float acceleration = 0.015f * level;
        if (airborne) acceleration /= 2f;
        if (water) acceleration /= 2f;
        return acceleration;
    }

    static int primalRepairCost(int primalAmount, int enchantmentLevel, int restoredDurability) {
        if (enchantmentLevel <= 0 || restoredDurability <= 0 || primalAmount <= 0) return 0;
        // Floor of sqrt(2 × amount), so 8 primals give 4; multiplying in double avoids int
        // overflow.
        long wholeDurabilityCost = (long) Math.sqrt(primalAmount * 2.0);
        // Scales by min(level, restored) / level rounded up: base 4, level 2, restored 1 gives (4
        // + 1) / 2 = 2.
        return (int) ((wholeDurabilityCost * Math.min(enchantmentLevel, restoredDurability)
                + enchantmentLevel - 1) / enchantmentLevel);
    }

    public static Map<String, Integer> repairCost(
            Map<String, Integer> primals, int enchantmentLevel) {
        if (enchantmentLevel <= 0) return Map.of();
        LinkedHashMap<String, Integer> costs = new LinkedHashMap<>();
        // Passing the level as restored durability makes each aspect cost its full base, e.g. 8
        // primals cost 4.
        primals.forEach((aspect, amount) -> costs.put(aspect,
                primalRepairCost(amount, enchantmentLevel, enchantmentLevel)));
        return Collections.unmodifiableMap(costs);
    }
}
