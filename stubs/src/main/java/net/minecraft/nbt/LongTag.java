// Stand-in for Minecraft's LongTag (host): one long value.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag m_128882_(long value) { return new LongTag(value); } // valueOf

    @Override public byte m_7060_() { return 4; }
    @Override public Number m_8103_() { return value; }
}
