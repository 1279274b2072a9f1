// Stand-in for Minecraft's NbtIo (host): named binary tags, read and written gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag m_128937_(File file) throws IOException { // readCompressed
        try (InputStream in = Files.newInputStream(file.toPath()); DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            data.readUTF();
            return (CompoundTag) read(data, (byte) Tag.TAG_COMPOUND, 0);
        }
    }

    /** readCompressed: a compressed compound from a stream (a structure file in a pack); the stream stays open. */
    public static CompoundTag m_128939_(InputStream in) throws IOException {
        // Minecraft's readCompressed reads inside try-with-resources and so closes the stream it
        // is given; this stub leaves it open.
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        if (data.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        data.readUTF();
        return (CompoundTag) read(data, (byte) Tag.TAG_COMPOUND, 0);
    }

    public static void m_128944_(CompoundTag tag, File file) throws IOException { // writeCompressed
        try (OutputStream out = Files.newOutputStream(file.toPath()); DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(Tag.TAG_COMPOUND);
            data.writeUTF("");
            write(data, tag);
        }
    }

    /** writeCompressed: the compound gzipped into a stream (a structure file a data run writes); the stream is closed. */
    public static void m_128947_(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            data.writeByte(Tag.TAG_COMPOUND);
            data.writeUTF("");
            write(data, tag);
        }
    }

    /** write: the compound, unnamed and uncompressed, as the network carries it. */
    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        write(out, tag);
    }

    /** read: a compound that m_128941_ wrote. */
    public static CompoundTag m_128928_(DataInput in) throws IOException {
        if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) read(in, (byte) Tag.TAG_COMPOUND, 0);
    }

    private static void write(DataOutput out, Tag tag) throws IOException {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.m_128431_()) {
                Tag child = compound.m_128423_(key);
                out.writeByte(child.m_7060_());
                out.writeUTF(key);
                write(out, child);
            }
            out.writeByte(0);
        } else if (tag instanceof ListTag list) {
            out.writeByte(list.isEmpty() ? 0 : list.m_7264_());
            out.writeInt(list.size());
            for (Tag child : list) write(out, child);
        } else if (tag instanceof StringTag) {
            out.writeUTF(tag.m_7916_());
        } else if (tag instanceof ByteArrayTag array) {
            out.writeInt(array.m_128227_().length);
            out.write(array.m_128227_());
        } else if (tag instanceof IntArrayTag array) {
            out.writeInt(array.m_128648_().length);
            for (int value : array.m_128648_()) out.writeInt(value);
        } else if (tag instanceof LongArrayTag array) {
            out.writeInt(array.m_128851_().length);
            for (long value : array.m_128851_()) out.writeLong(value);
        } else if (tag instanceof NumericTag number) {
            switch (tag.m_7060_()) {
                case Tag.TAG_BYTE -> out.writeByte(number.m_7063_());
                case Tag.TAG_SHORT -> out.writeShort(number.m_7053_());
                case Tag.TAG_INT -> out.writeInt(number.m_7047_());
                case Tag.TAG_LONG -> out.writeLong(number.m_7046_());
                case Tag.TAG_FLOAT -> out.writeFloat(number.m_7057_());
                default -> out.writeDouble(number.m_7061_());
            }
        } else {
            throw new IOException("Cannot write tag type " + tag.m_7060_());
        }
    }

    private static Tag read(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: return ByteTag.m_128266_(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.m_129258_(in.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG: return LongTag.m_128882_(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.m_128566_(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] values = new byte[in.readInt()];
                in.readFully(values);
                return new ByteArrayTag(values);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readInt();
                return new IntArrayTag(values);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] values = new long[in.readInt()];
                for (int i = 0; i < values.length; i++) values[i] = in.readLong();
                return new LongArrayTag(values);
            }
            case Tag.TAG_LIST: {
                byte elements = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(in, elements, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte child; (child = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    compound.m_128365_(key, read(in, child, depth + 1));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag type " + type);
        }
    }
}
