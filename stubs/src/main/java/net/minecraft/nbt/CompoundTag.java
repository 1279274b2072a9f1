// Stand-in for Minecraft's CompoundTag (host): named tags in a map; equal when their contents are equal.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new HashMap<>();

    @Override public byte m_7060_() { return TAG_COMPOUND; }

    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); } // put
    /** merge: copies every entry of the other tag in, merging nested compounds the same way. */
    public CompoundTag m_128391_(CompoundTag other) {
        other.tags.forEach((key, value) -> {
            if (value instanceof CompoundTag nested && tags.get(key) instanceof CompoundTag mine) mine.m_128391_(nested);
            else tags.put(key, value.m_6426_());
        });
        return this;
    }
    public void m_128344_(String key, byte value) { tags.put(key, ByteTag.m_128266_(value)); } // putByte
    public void m_128376_(String key, short value) { tags.put(key, ShortTag.m_129258_(value)); } // putShort
    public void m_128405_(String key, int value) { tags.put(key, IntTag.m_128679_(value)); } // putInt
    public void putInt(String key, int value) { m_128405_(key, value); }
    public void m_128356_(String key, long value) { tags.put(key, LongTag.m_128882_(value)); } // putLong
    public void m_128350_(String key, float value) { tags.put(key, FloatTag.m_128566_(value)); } // putFloat
    public void m_128347_(String key, double value) { tags.put(key, DoubleTag.m_128500_(value)); } // putDouble
    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); } // putString
    public void m_128379_(String key, boolean value) { m_128344_(key, (byte) (value ? 1 : 0)); } // putBoolean
    public void m_128382_(String key, byte[] value) { tags.put(key, new ByteArrayTag(value)); } // putByteArray
    /** A UUID is four ints, most significant first. */
    public void m_128362_(String key, java.util.UUID value) { // putUUID
        long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.m_128648_().length == 4; } // hasUUID
    public java.util.UUID m_128342_(String key) { // getUUID
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        int[] v = m_128465_(key);
        return new java.util.UUID((long) v[0] << 32 | v[1] & 0xFFFFFFFFL, (long) v[2] << 32 | v[3] & 0xFFFFFFFFL);
    }

    public Tag m_128423_(String key) { return tags.get(key); } // get
    public byte m_128435_(String key) { Tag tag = tags.get(key); return tag == null ? 0 : tag.m_7060_(); } // getTagType
    public boolean m_128441_(String key) { return tags.containsKey(key); } // contains

    /** Type 99 matches any number. */
    public boolean m_128425_(String key, int type) { // contains
        byte actual = m_128435_(key);
        return actual == type || type == TAG_ANY_NUMERIC && actual >= TAG_BYTE && actual <= TAG_DOUBLE;
    }

    private NumericTag number(String key) { return tags.get(key) instanceof NumericTag number ? number : null; }

    public byte m_128445_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7063_(); } // getByte
    public short m_128448_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7053_(); } // getShort
    public int m_128451_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7047_(); } // getInt
    public int getInt(String key) { return m_128451_(key); }
    public long m_128454_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7046_(); } // getLong
    public float m_128457_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7057_(); } // getFloat
    public double m_128459_(String key) { NumericTag n = number(key); return n == null ? 0 : n.m_7061_(); } // getDouble
    public boolean m_128471_(String key) { return m_128445_(key) != 0; } // getBoolean
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.m_7916_() : ""; } // getString
    public byte[] m_128463_(String key) { return tags.get(key) instanceof ByteArrayTag a ? a.m_128227_() : new byte[0]; } // getByteArray
    public int[] m_128465_(String key) { return tags.get(key) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; } // getIntArray
    public long[] m_128467_(String key) { return tags.get(key) instanceof LongArrayTag a ? a.m_128851_() : new long[0]; } // getLongArray
    public void m_128388_(String key, long[] value) { tags.put(key, new LongArrayTag(value)); } // putLongArray
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); } // getCompound

    /** An absent key, or a list of another element type, gives a new empty list. */
    public ListTag m_128437_(String key, int type) { // getList
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.m_7264_() == type) ? list : new ListTag();
    }

    public void m_128473_(String key) { tags.remove(key); } // remove
    public Set<String> m_128431_() { return tags.keySet(); } // getAllKeys
    public boolean m_128456_() { return tags.isEmpty(); } // isEmpty

    // Official names some of the mod's files use; each forwards to the member above.
    public Tag put(String key, Tag value) { return m_128365_(key, value); }
    public void putByte(String key, byte value) { m_128344_(key, value); }
    public void putShort(String key, short value) { m_128376_(key, value); }
    public void putBoolean(String key, boolean value) { m_128379_(key, value); }
    public boolean contains(String key) { return m_128441_(key); }
    public byte getByte(String key) { return m_128445_(key); }
    public short getShort(String key) { return m_128448_(key); }
    public boolean getBoolean(String key) { return m_128471_(key); }
    public CompoundTag getCompound(String key) { return m_128469_(key); }
    public ListTag getList(String key, int type) { return m_128437_(key, type); }
    public String getString(String key) { return m_128461_(key); }
    public void putString(String key, String value) { m_128359_(key, value); }
    public void remove(String key) { m_128473_(key); }

    @Override public CompoundTag m_6426_() { // copy
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.m_6426_()));
        return copy;
    }

    @Override public String m_7916_() { return toString(); }
    @Override public int m_263179_() { return 48 + tags.entrySet().stream().mapToInt(e -> 28 + 2 * e.getKey().length() + 36 + e.getValue().m_263179_()).sum(); }
    @Override public boolean equals(Object other) { return other instanceof CompoundTag tag && tag.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Keys are sorted as the game sorts them, but never quoted; the game quotes a key with
     * characters other than letters, digits and ._+-.
     */
    @Override public String toString() { return tags.entrySet().stream().sorted(Map.Entry.comparingByKey()).map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",", "{", "}")); }
}
