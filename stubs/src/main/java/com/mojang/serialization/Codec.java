// Stand-in for DataFixerUpper's Codec (host): a named way to read and write a value; here only made into a field of a map codec.
package com.mojang.serialization;

public interface Codec<A> {
    /** The value kept under one field of a map. */
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }
}
