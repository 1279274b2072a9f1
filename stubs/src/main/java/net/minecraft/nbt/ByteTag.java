// Stand-in for Minecraft's ByteTag (host): one byte value.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    /**
     * Always new here; the game reuses cached instances.
     */
    public static ByteTag m_128266_(byte value) { return new ByteTag(value); } // valueOf

    @Override public byte m_7060_() { return 1; }
    @Override public Number m_8103_() { return value; }
}
