// Stand-in for Minecraft's ShortTag (host): one short value.
package net.minecraft.nbt;

/**
 * Size here is 12 bytes; Minecraft's ShortTag reports 10.
 */
public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    public static ShortTag m_129258_(short value) { return new ShortTag(value); } // valueOf

    @Override public byte m_7060_() { return 2; }
    @Override public Number m_8103_() { return value; }
}
