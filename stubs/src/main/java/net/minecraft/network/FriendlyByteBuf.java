// Stand-in for Minecraft's FriendlyByteBuf (host): the codec members this mod calls, over the netty buffer it is made on.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * The game's FriendlyByteBuf extends netty's ByteBuf and so offers all of its methods. This stub
 * wraps the buffer and exposes only the members below.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** Bytes written and not yet read; the host checks that a decoder consumed the whole packet. */
    public int readableBytes() { return source.readableBytes(); }
    public boolean isReadable() { return readableBytes() > 0; }

    private void writeByte(int value) {
        source.writeByte(value);
    }

    private byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf m_130130_(int value) { // writeVarInt
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() { // readVarInt
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf m_130072_(String text, int maxLength) { // writeUtf
        if (text.length() > maxLength) throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(utf.length);
        for (byte b : utf) writeByte(b);
        return this;
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) { return m_130072_(text, maxLength); } // official name, as ArcaneRecipe uses it
    public String readUtf(int maxLength) { return m_130136_(maxLength); } // official name, as ArcaneRecipe uses it

    public String m_130136_(int maxLength) { // readUtf
        int length = m_130242_();
        if (length < 0 || length > maxLength * 3 || length > readableBytes()) throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + length);
        String text = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        return text;
    }

    public FriendlyByteBuf m_130103_(long value) { // writeVarLong
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    public long m_130258_() { // readVarLong
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 70) throw new IllegalArgumentException("VarLong too big");
            byte next = readByte();
            value |= (long) (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeBoolean(boolean value) { writeByte(value ? 1 : 0); return this; }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeLong(long value) { for (int shift = 56; shift >= 0; shift -= 8) writeByte((int) (value >>> shift)); return this; }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | (readByte() & 0xFF);
        return value;
    }

    public FriendlyByteBuf writeFloat(float value) { return writeInt(Float.floatToIntBits(value)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    public FriendlyByteBuf writeInt(int value) { for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift); return this; }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | (readByte() & 0xFF);
        return value;
    }

    /** A position travels packed into one long (BlockPos.asLong), as the game sends it. */
    public net.minecraft.core.BlockPos m_130135_() { return net.minecraft.core.BlockPos.m_122022_(readLong()); } // readBlockPos
    public net.minecraft.core.BlockPos readBlockPos() { return m_130135_(); }

    public FriendlyByteBuf m_130085_(ResourceLocation id) { return m_130072_(id.toString(), 32767); } // writeResourceLocation
    public ResourceLocation m_130281_() { return new ResourceLocation(m_130136_(32767)); } // readResourceLocation
    /** A component travels as its chat JSON text, as the game sends it. */
    public FriendlyByteBuf m_130083_(net.minecraft.network.chat.Component component) { return m_130072_(net.minecraft.network.chat.Component.Serializer.m_130716_(component).toString(), 262144); } // writeComponent
    public net.minecraft.network.chat.MutableComponent m_130238_() { return net.minecraft.network.chat.Component.Serializer.m_130691_(com.google.gson.JsonParser.parseString(m_130136_(262144))); } // readComponent
    public FriendlyByteBuf m_130068_(Enum<?> value) { return m_130130_(value.ordinal()); } // writeEnum
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; } // readEnum

    public FriendlyByteBuf m_130077_(UUID id) { // writeUUID
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); } // readUUID

    public FriendlyByteBuf m_130087_(byte[] array) { // writeByteArray
        m_130130_(array.length);
        for (byte b : array) writeByte(b);
        return this;
    }

    /** writeNbt: a present flag, then the compound in NBT's binary form. */
    public FriendlyByteBuf m_130079_(net.minecraft.nbt.CompoundTag tag) {
        // The game's writeNbt marks an absent compound with a single zero byte and writes the tag
        // directly, with no length. This stub writes a boolean flag and a length-prefixed byte
        // array, so its bytes differ from the game's.
        writeBoolean(tag != null);
        if (tag == null) return this;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            net.minecraft.nbt.NbtIo.m_128941_(tag, new java.io.DataOutputStream(out));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot write NBT", e);
        }
        return m_130087_(out.toByteArray());
    }

    /** readNbt: what writeNbt wrote; null for an absent compound. */
    public net.minecraft.nbt.CompoundTag m_130260_() {
        if (!readBoolean()) return null;
        try {
            return net.minecraft.nbt.NbtIo.m_128928_(new java.io.DataInputStream(new java.io.ByteArrayInputStream(m_130101_(2097152))));
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Cannot read NBT", e);
        }
    }

    /** writeItem: an empty stack as an absent compound, else the stack as it saves. */
    public FriendlyByteBuf m_130055_(net.minecraft.world.item.ItemStack stack) {
        // The game's writeItem sends a present flag, the item id, a one-byte count and only a
        // share tag. This stub sends the stack's whole saved compound instead.
        return m_130079_(stack.m_41619_() ? null : stack.m_41739_(new net.minecraft.nbt.CompoundTag()));
    }

    /** readItem: what writeItem wrote. */
    public net.minecraft.world.item.ItemStack m_130267_() {
        net.minecraft.nbt.CompoundTag saved = m_130260_();
        return saved == null ? net.minecraft.world.item.ItemStack.f_41583_ : net.minecraft.world.item.ItemStack.m_41712_(saved);
    }

    public byte[] m_130101_(int maxLength) { // readByteArray
        int length = m_130242_();
        if (length < 0 || length > maxLength) throw new IllegalArgumentException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        if (length > readableBytes()) throw new IndexOutOfBoundsException("Read past the end of the packet");
        byte[] array = new byte[length];
        source.readBytes(array);
        return array;
    }
}
