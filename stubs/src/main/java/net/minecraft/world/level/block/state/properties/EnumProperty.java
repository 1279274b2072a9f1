// Stand-in for Minecraft's EnumProperty (host): a block state property over an enum's values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.util.StringRepresentable;

/**
 * Values that share a serialized name are accepted here, while Minecraft's EnumProperty throws on
 * them.
 */
public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> type) { return new EnumProperty<>(name, type, List.of(type.getEnumConstants())); } // create

    @Override public Collection<T> m_6908_() { return values; }
    @Override public String m_6940_(T value) { return value.m_7912_(); }
}
