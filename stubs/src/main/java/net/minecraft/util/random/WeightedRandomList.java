// Stand-in for Minecraft's WeightedRandomList (host): an unchangeable list of weighted entries.
package net.minecraft.util.random;

import java.util.List;

public class WeightedRandomList<E> {
    private final List<E> items;

    private WeightedRandomList(List<E> items) { this.items = List.copyOf(items); }

    public static <E> WeightedRandomList<E> m_146332_() { return new WeightedRandomList<>(List.of()); } // create

    public List<E> m_146338_() { return items; } // unwrap
}
