// Stand-in for Minecraft's Stat (host): one statistic, a kind and the value it counts.
package net.minecraft.stats;

/**
 * No formatter and no scoreboard criterion here, unlike the game's Stat.
 */
public class Stat<T> {
    private final StatType<T> type;
    private final T value;

    Stat(StatType<T> type, T value) {
        this.type = type;
        this.value = value;
    }

    @Override public String toString() { return type + ":" + value; }
}
