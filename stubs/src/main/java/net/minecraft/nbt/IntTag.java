// Stand-in for Minecraft's IntTag (host): one int value.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag m_128679_(int value) { return new IntTag(value); } // valueOf

    @Override public byte m_7060_() { return 3; }
    @Override public Number m_8103_() { return value; }
}
