// Stand-in for Minecraft's IntArrayTag (host): an int array.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Not a list here; Minecraft's IntArrayTag is a list of IntTag elements.
 */
public class IntArrayTag implements Tag {
    private final int[] values;

    public IntArrayTag(int[] values) { this.values = values; }

    public int[] m_128648_() { return values; } // getAsIntArray

    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public Tag m_6426_() { return new IntArrayTag(values.clone()); }
    @Override public String m_7916_() { return toString(); }
    @Override public int m_263179_() { return 24 + 4 * values.length; }
    @Override public boolean equals(Object other) { return other instanceof IntArrayTag tag && Arrays.equals(tag.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return "[I;" + String.join(",", Arrays.stream(values).mapToObj(String::valueOf).toList()) + "]"; }
}
