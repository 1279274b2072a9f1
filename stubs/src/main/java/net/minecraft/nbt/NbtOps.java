// Stand-in for Minecraft's NbtOps (host): NBT tags converted into a DynamicOps format.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps {
    public static final NbtOps f_128958_ = new NbtOps(); // INSTANCE

    protected NbtOps() {}

    /** Rebuilds input in outOps' format; NBT is only ever converted out of here. */
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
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
        if (input instanceof DoubleTag tag) return outOps.createDouble(tag.m_7061_());
        // Long arrays also land here and come out empty in this stub; Minecraft's NbtOps turns
        // them into a long list and throws on an unknown tag type.
        return outOps.empty();
    }
}
