// Stand-in for Minecraft's StringTag (host): one string value.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); } // valueOf
    public static StringTag valueOf(String value) { return m_129297_(value); }

    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    @Override public int m_263179_() { return 36 + 2 * value.length(); }
    @Override public boolean equals(Object other) { return other instanceof StringTag tag && tag.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    /**
     * Always double quotes here; Minecraft switches to single quotes when the text's first quote
     * is a double one.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
