// Stand-in for Minecraft's NbtOps (host): NBT tags as a DynamicOps format.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps(); // INSTANCE

    protected NbtOps() {}

    @Override public Tag empty() { return EndTag.f_128534_; }
    @Override public Tag createByte(byte value) { return ByteTag.m_128266_(value); }
    @Override public Tag createShort(short value) { return ShortTag.m_129258_(value); }
    @Override public Tag createInt(int value) { return IntTag.m_128679_(value); }
    @Override public Tag createLong(long value) { return LongTag.m_128882_(value); }
    @Override public Tag createFloat(float value) { return FloatTag.m_128566_(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.m_128500_(value); }
    /** NBT has no booleans; the game stores them as bytes 1 and 0. */
    @Override public Tag createBoolean(boolean value) { return ByteTag.m_128266_((byte) (value ? 1 : 0)); }
    @Override public Tag createString(String value) { return StringTag.m_129297_(value); }

    /**
     * Bytes become a byte array and ints an int array, as in the game; anything else a list,
     * whose elements must then share one type. End tags are left out.
     */
    @Override public Tag createList(Stream<Tag> values) {
        List<Tag> tags = values.filter(tag -> !(tag instanceof EndTag)).toList();
        if (!tags.isEmpty() && tags.stream().allMatch(ByteTag.class::isInstance)) {
            byte[] bytes = new byte[tags.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = ((ByteTag) tags.get(i)).m_7063_();
            return new ByteArrayTag(bytes);
        }
        if (!tags.isEmpty() && tags.stream().allMatch(IntTag.class::isInstance)) return new IntArrayTag(tags.stream().mapToInt(tag -> ((IntTag) tag).m_7047_()).toArray());
        ListTag list = new ListTag();
        list.addAll(tags);
        return list;
    }

    @Override public Tag createMap(Map<Tag, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach((key, value) -> {
            if (!(key instanceof StringTag)) throw new IllegalArgumentException("key is not a string: " + key);
            if (!(value instanceof EndTag)) compound.m_128365_(key.m_7916_(), value);
        });
        return compound;
    }

    @SuppressWarnings("unchecked")
    @Override public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (outOps == this) return (U) input;
        if (input instanceof CompoundTag compound) {
            Map<U, U> entries = new LinkedHashMap<>();
            compound.m_128431_().forEach(key -> entries.put(outOps.createString(key), convertTo(outOps, compound.m_128423_(key))));
            return outOps.createMap(entries);
        }
        if (input instanceof ListTag list) return outOps.createList(list.stream().map(tag -> convertTo(outOps, tag)));
        if (input instanceof ByteArrayTag array) {
            byte[] bytes = array.m_128227_();
            Stream.Builder<U> values = Stream.builder();
            for (byte value : bytes) values.add(outOps.createByte(value));
            return outOps.createList(values.build());
        }
        if (input instanceof IntArrayTag array) return outOps.createList(Arrays.stream(array.m_128648_()).mapToObj(outOps::createInt));
        if (input instanceof StringTag) return outOps.createString(input.m_7916_());
        if (input instanceof ByteTag tag) return outOps.createByte(tag.m_7063_());
        if (input instanceof ShortTag tag) return outOps.createShort(tag.m_7053_());
        if (input instanceof IntTag tag) return outOps.createInt(tag.m_7047_());
        if (input instanceof LongTag tag) return outOps.createLong(tag.m_7046_());
        if (input instanceof FloatTag tag) return outOps.createFloat(tag.m_7057_());
        if (input instanceof DoubleTag tag) return outOps.createDouble(tag.m_7054_());
        return outOps.empty();
    }
}
