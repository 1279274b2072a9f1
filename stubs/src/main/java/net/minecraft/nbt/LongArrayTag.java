// Stand-in for Minecraft's LongArrayTag (host): a long array.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Not a list here; Minecraft's LongArrayTag is a list of LongTag elements.
 */
public class LongArrayTag implements Tag {
    private final long[] values;

    public LongArrayTag(long[] values) { this.values = values; }

    public long[] m_128851_() { return values; } // getAsLongArray

    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return new LongArrayTag(values.clone()); }
    @Override public String m_7916_() { return toString(); }
    @Override public int m_263179_() { return 24 + 8 * values.length; }
    @Override public boolean equals(Object other) { return other instanceof LongArrayTag tag && Arrays.equals(tag.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return "[L;" + String.join(",", Arrays.stream(values).mapToObj(v -> v + "L").toList()) + "]"; }
}
