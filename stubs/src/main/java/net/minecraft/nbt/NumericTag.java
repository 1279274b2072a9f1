// Stand-in for Minecraft's NumericTag (host): a number tag readable as any width.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_(); // getAsNumber

    public long m_7046_() { return m_8103_().longValue(); } // getAsLong
    public int m_7047_() { return m_8103_().intValue(); } // getAsInt
    public short m_7053_() { return m_8103_().shortValue(); } // getAsShort
    public byte m_7063_() { return m_8103_().byteValue(); } // getAsByte
    public float m_7057_() { return m_8103_().floatValue(); } // getAsFloat
    public double m_7061_() { return m_8103_().doubleValue(); } // getAsDouble

    /**
     * Minecraft gives the SNBT form with its suffix (1b, 2s, 3L, 4.0f, 5.0d); this stub gives the
     * bare number.
     */
    @Override public String m_7916_() { return m_8103_().toString(); }
    @Override public int m_263179_() { return 8 + (m_7060_() == TAG_LONG || m_7060_() == TAG_DOUBLE ? 8 : 4); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object other) { return other instanceof NumericTag tag && tag.m_7060_() == m_7060_() && tag.m_8103_().equals(m_8103_()); }
    @Override public int hashCode() { return m_8103_().hashCode() * 31 + m_7060_(); }
    @Override public String toString() { return m_7916_(); }
}
