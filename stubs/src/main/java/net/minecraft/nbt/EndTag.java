// Stand-in for Minecraft's EndTag (host): NBT's empty value, what JSON null becomes.
package net.minecraft.nbt;

public class EndTag implements Tag {
    public static final EndTag f_128534_ = new EndTag(); // INSTANCE

    private EndTag() {}

    @Override public byte m_7060_() { return 0; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return "END"; }
    @Override public int m_263179_() { return 8; }
    @Override public String toString() { return m_7916_(); }
}
