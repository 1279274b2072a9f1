// Stand-in for Minecraft's Stats (host): the statistic kinds the mod awards.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("minecraft:used"); // ITEM_USED

    private Stats() {}
}
