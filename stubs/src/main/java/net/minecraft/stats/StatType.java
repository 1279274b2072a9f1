// Stand-in for Minecraft's StatType (host): a kind of statistic, counted per value (item, block, ...).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
    private final String name;
    private final Map<T, Stat<T>> stats = new HashMap<>();

    /**
     * Takes a name where the game's StatType takes the registry of its values.
     */
    public StatType(String name) { this.name = name; }

    /** The one statistic of this kind for the value. */
    public Stat<T> m_12902_(T value) { return stats.computeIfAbsent(value, key -> new Stat<>(this, key)); } // get

    @Override public String toString() { return name; }
}
