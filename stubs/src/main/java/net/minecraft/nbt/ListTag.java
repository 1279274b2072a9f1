// Stand-in for Minecraft's ListTag (host): a list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte type;

    @Override public byte m_7060_() { return TAG_LIST; }
    public int m_7264_() { return type; } // getElementType

    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    /** Every element must have the list's type; the first one sets it. */
    @Override public void add(int index, Tag tag) {
        if (type != 0 && tag.m_7060_() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        type = tag.m_7060_();
        items.add(index, tag);
    }

    @Override public Tag set(int index, Tag tag) {
        if (type != 0 && tag.m_7060_() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type);
        return items.set(index, tag);
    }

    @Override public Tag remove(int index) { return items.remove(index); }

    public CompoundTag m_128728_(int index) { return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag(); } // getCompound
    /**
     * Any tag gives its m_7916_ here; Minecraft's gives the SNBT form (toString) of a tag that is
     * not a string.
     */
    public String m_128778_(int index) { return index >= 0 && index < size() ? get(index).m_7916_() : ""; } // getString
    public String getString(int index) { return m_128778_(index); }
    /**
     * Any numeric tag is read here; Minecraft's returns 0 for anything but an IntTag.
     */
    public int m_128763_(int index) { return index >= 0 && index < size() && get(index) instanceof NumericTag tag ? tag.m_7047_() : 0; } // getInt

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        items.forEach(tag -> copy.add(tag.m_6426_()));
        return copy;
    }

    @Override public String m_7916_() { return toString(); }
    @Override public int m_263179_() { return 37 + 4 * items.size() + items.stream().mapToInt(Tag::m_263179_).sum(); }
    @Override public String toString() { return items.stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]")); }
}
