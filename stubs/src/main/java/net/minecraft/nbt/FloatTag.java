// Stand-in for Minecraft's FloatTag (host): one float value.
package net.minecraft.nbt;

/**
 * As an int this stub truncates toward zero (-1.5f gives -1); Minecraft's FloatTag floors it (-2).
 */
public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag m_128566_(float value) { return new FloatTag(value); } // valueOf

    @Override public byte m_7060_() { return 5; }
    @Override public Number m_8103_() { return value; }
}
