// Stand-in for Minecraft's Property (host): a named block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Compared by identity here. The game counts two properties equal when their name and value class
 * match.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String m_61708_() { return name; } // getName
    public Class<T> m_61709_() { return type; } // getValueClass

    public abstract Collection<T> m_6908_(); // getPossibleValues
    public abstract String m_6940_(T value); // getName

    public Optional<T> m_6215_(String value) { return m_6908_().stream().filter(candidate -> m_6940_(candidate).equals(value)).findFirst(); } // getValue

    @Override public String toString() { return name; }
}
