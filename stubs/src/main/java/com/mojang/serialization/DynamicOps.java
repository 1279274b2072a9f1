// Stand-in for DataFixerUpper's DynamicOps (host): a tree format values can be built in; only what the NBT to JSON conversion uses.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    /** The format's "nothing": JSON null, NBT's end tag. */
    T empty();
    T createByte(byte value);
    T createShort(short value);
    T createInt(int value);
    T createLong(long value);
    T createFloat(float value);
    T createDouble(double value);
    T createString(String value);
    T createList(Stream<T> values);
    /** Keys are values of this format; JSON and NBT take string keys only. */
    T createMap(Map<T, T> entries);
}
