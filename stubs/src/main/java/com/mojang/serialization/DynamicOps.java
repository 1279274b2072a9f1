// Stand-in for DataFixerUpper's DynamicOps (host): a tree format values can be built in and converted out of; only what the JSON and NBT conversion use.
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
    T createBoolean(boolean value);
    T createString(String value);
    T createList(Stream<T> values);
    /** Keys are values of this format; JSON and NBT take string keys only. */
    T createMap(Map<T, T> entries);

    /** Rebuilds input, a value of this format, in outOps' format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
