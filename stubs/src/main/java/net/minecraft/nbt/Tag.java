// Stand-in for Minecraft's NBT Tag (host): one value of a named binary tag tree.
package net.minecraft.nbt;

public interface Tag {
    int TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_BYTE_ARRAY = 7, TAG_STRING = 8,
            TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12, TAG_ANY_NUMERIC = 99;

    byte m_7060_(); // getId
    Tag m_6426_(); // copy
    String m_7916_(); // getAsString
    int m_263179_(); // sizeInBytes
}
