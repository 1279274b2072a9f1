// Stand-in for Minecraft's ByteArrayTag (host): a byte array.
package net.minecraft.nbt;

import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private final byte[] values;

    public ByteArrayTag(byte[] values) { this.values = values; }

    public byte[] m_128227_() { return values; } // getAsByteArray

    @Override public byte m_7060_() { return TAG_BYTE_ARRAY; }
    @Override public Tag m_6426_() { return new ByteArrayTag(values.clone()); }
    @Override public String m_7916_() { return toString(); }
    @Override public int m_263179_() { return 24 + values.length; }
    @Override public boolean equals(Object other) { return other instanceof ByteArrayTag tag && Arrays.equals(tag.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() {
        StringBuilder text = new StringBuilder("[B;");
        for (int i = 0; i < values.length; i++) text.append(i == 0 ? "" : ",").append(values[i]).append('B');
        return text.append(']').toString();
    }
}
