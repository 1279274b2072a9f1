// Stand-in for Minecraft's IntegerProperty (host): a block state property holding a whole number in a range.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    private final Collection<Integer> values;

    protected IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        // No range check here. The game throws on a negative min or on a max that is not above
        // min.
        values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty m_61631_(String name, int min, int max) { return new IntegerProperty(name, min, max); } // create

    @Override public Collection<Integer> m_6908_() { return values; }
    @Override public String m_6940_(Integer value) { return value.toString(); }
}
