// Stand-in for Minecraft's DoubleTag (host): one double value.
package net.minecraft.nbt;

/**
 * As an int this stub truncates toward zero (-1.5 gives -1); Minecraft's DoubleTag floors it (-2).
 */
public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag m_128500_(double value) { return new DoubleTag(value); } // valueOf

    @Override public byte m_7060_() { return 6; }
    @Override public Number m_8103_() { return value; }
}
