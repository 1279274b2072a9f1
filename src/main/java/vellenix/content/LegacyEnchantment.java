/*
 * An enchantment whose maximum level and minimum and maximum costs all come from a
 * LegacyEnchantmentRules.Kind. Only its rarity is worked out here, once, at construction, from the
 * kind's weight.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.Comparator;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * An enchantment with TC4's levels and enchanting costs (LegacyEnchantmentRules.Kind). TC4 gave
 * each a table weight of its own; the game only knows four rarities, so it gets the one whose
 * weight is nearest (the rarer one on a tie).
 */
public class LegacyEnchantment extends Enchantment {
    private final LegacyEnchantmentRules.Kind kind;

    public LegacyEnchantment(LegacyEnchantmentRules.Kind kind, EnchantmentCategory category, EquipmentSlot... slots) {
        super(rarity(kind.weight()), category, slots);
        this.kind = kind;
    }

    /**
     * Picks the Rarity whose weight is nearest, with ties going to the lower weight. With rarity
     * weights 10, 5, 2 and 1, a weight of 3 is 7, 2, 1 and 2 away, so weight 2 wins; a weight of 6
     * is 1 from 5 and 4 from 10, so it gets 5. Rarity always has values, so orElseThrow never
     * fires.
     */
    private static Rarity rarity(int weight) {
        return Arrays.stream(Rarity.values())
                .min(Comparator.<Rarity>comparingInt(rarity -> Math.abs(rarity.m_44716_() - weight)).thenComparingInt(Rarity::m_44716_))
                .orElseThrow();
    }

    @Override public int m_6586_() { return kind.maxLevel(); } // getMaxLevel
    @Override public int m_6183_(int level) { return kind.minCost(level); } // getMinCost
    @Override public int m_6175_(int level) { return kind.maxCost(level); } // getMaxCost
}
