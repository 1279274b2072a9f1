/*
 * Carries what a thaumometer lens shows to one client: dimension, name, aspect values and node
 * details. The constructor copies the values and refuses more than MAX_VALUES, so an oversized
 * packet fails before encode. decode checks the count before reading any values, then reads the
 * values and the details, and refuses leftover bytes. show hands the result to
 * ClientThaumometerLens.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import vellenix.client.ClientThaumometerLens;

/**
 * What a player's thaumometer lens shows: the dimension it was read in, the name of the target, its
 * aspects (empty for a target not scanned yet; "_empty" alone for a scanned target without any)
 * and the node details. An empty name with no values clears the lens.
 */
public record LensPacket(ResourceLocation dimension, Component name, List<Value> values, Component details) {
    /** More values than aspects a catalog could hold is refused at both ends. */
    private static final int MAX_VALUES = 1024;

    public record Value(String tag, int amount) {
        public Value { Objects.requireNonNull(tag); }
    }

    public LensPacket {
        Objects.requireNonNull(dimension); Objects.requireNonNull(name); Objects.requireNonNull(details);
        // List.copyOf gives an unmodifiable copy and refuses null elements.
        values = List.copyOf(values);
        if (values.size() > MAX_VALUES) throw new IllegalArgumentException("Too many lens values");
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130085_(dimension);
        buffer.m_130083_(name);
        buffer.m_130130_(values.size());
        for (Value value : values) {
            // Tags are capped at 64 characters, the same cap decode reads them with.
            buffer.m_130072_(value.tag(), 64);
            buffer.m_130130_(value.amount());
        }
        buffer.m_130083_(details);
    }

    public static LensPacket decode(FriendlyByteBuf buffer) {
        ResourceLocation dimension = buffer.m_130281_();
        Component name = buffer.m_130238_();
        int count = buffer.m_130242_();
        // The count is checked before the loop, so a huge or negative count fails at once instead
        // of reading values one by one.
        if (count < 0 || count > MAX_VALUES) throw new IllegalArgumentException("Invalid lens value count " + count);
        List<Value> values = new ArrayList<>();
        for (int i = 0; i < count; i++) values.add(new Value(buffer.m_130136_(64), buffer.m_130242_()));
        // details comes after the values, matching encode's order.
        var value = new LensPacket(dimension, name, values, buffer.m_130238_());
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing lens data");
        return value;
    }

    /** Client handler: the lens overlay reads what arrived last. */
    public static void show(LensPacket packet) {
        ClientThaumometerLens.receive(packet);
    }
}
