// Stand-in for Minecraft's PalettedContainer (host): the 16x16x16 values of one chunk section; here a plain array, indexed as the game orders it (y, then z, then x).
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final Object[] values;
    /** Cells along each axis: 16 for a section's blocks, 4 for its biomes. */
    private final int edge;

    /** Host side: the 4096 values of a section, copied. */
    public PalettedContainer(Object[] values) {
        this.values = Arrays.copyOf(values, 4096);
        edge = 16;
    }

    /** Host side: a container over the level's own array (a section's biomes), so what is set here lands in the level. */
    public PalettedContainer(Object[] shared, int edge) {
        this.values = shared;
        this.edge = edge;
    }

    @SuppressWarnings("unchecked")
    public T m_63087_(int x, int y, int z) { return (T) values[(y * edge + z) * edge + x]; } // get
    @Override public T get(int x, int y, int z) { return m_63087_(x, y, z); }

    /** Sets the value and gives the one it replaced. */
    @SuppressWarnings("unchecked")
    public T getAndSet(int x, int y, int z, T value) {
        int index = (y * edge + z) * edge + x;
        T before = (T) values[index];
        values[index] = value;
        return before;
    }

    /** maybeHas: whether any value passes the test (the game asks its palette; here every value is asked). */
    @SuppressWarnings("unchecked")
    public boolean m_63109_(Predicate<T> test) {
        for (Object value : values) if (test.test((T) value)) return true;
        return false;
    }

    /** copy: a snapshot that later changes to the world do not reach. */
    public PalettedContainer<T> m_199931_() { return new PalettedContainer<>(Arrays.copyOf(values, values.length), edge); }
}
