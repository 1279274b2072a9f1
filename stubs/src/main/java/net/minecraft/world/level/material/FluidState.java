// Stand-in for Minecraft's FluidState (host): a fluid with its property values; the empty fluid's state for every block without one.
package net.minecraft.world.level.material;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class FluidState {
    /** Null only for the empty state a block makes before the fluids exist; it stands for Fluids.EMPTY. */
    private final Fluid fluid;
    private final Map<Property<?>, Comparable<?>> values;

    /** An empty state (true), as a block without a fluid gives. */
    public FluidState(boolean empty) {
        if (!empty) throw new IllegalArgumentException("Only the empty fluid state is made without a fluid");
        this.fluid = null;
        this.values = Map.of();
    }

    /** Host side: the state of the fluid with these values, as its state definition makes it. */
    public FluidState(Fluid fluid, Map<Property<?>, Comparable<?>> values) {
        this.fluid = fluid;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Fluid m_76152_() { return fluid == null ? Fluids.f_76191_ : fluid; } // getType
    public boolean m_76178_() { return m_76152_() == Fluids.f_76191_; } // isEmpty
    public boolean isEmpty() { return m_76178_(); }
    /** is: the fluid is in the tag, as the fluid registry's bound tags say. */
    public boolean m_205070_(net.minecraft.tags.TagKey<Fluid> tag) { return ((net.minecraftforge.registries.ForgeRegistry<Fluid>) net.minecraftforge.registries.ForgeRegistries.FLUIDS).tagContains(tag, m_76152_()); }
    public boolean m_76170_() { return m_76152_().m_7444_(this); } // isSource
    public BlockState m_76188_() { return m_76152_().legacyBlock(this); } // createLegacyBlock

    public <T extends Comparable<T>> T m_61143_(Property<T> property) { // getValue
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + m_76152_());
        return property.m_61709_().cast(value);
    }

    public <T extends Comparable<T>, V extends T> FluidState m_61124_(Property<T> property, V value) { // setValue
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + m_76152_());
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + m_76152_());
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        // Each call makes a new object, while the game returns the one shared state from its
        // neighbour table.
        return new FluidState(fluid, changed);
    }

    /**
     * States here are equal by fluid and values, while the game's states are shared instances
     * compared by identity.
     */
    @Override public boolean equals(Object other) { return other instanceof FluidState state && state.m_76152_() == m_76152_() && state.values.equals(values); }
    @Override public int hashCode() { return System.identityHashCode(m_76152_()) * 31 + values.hashCode(); }
}
