// Stand-in for DataFixerUpper's MapCodec (host): a codec reading one field of a map with an element codec.
package com.mojang.serialization;

public class MapCodec<A> {
    private final String field;
    private final Codec<A> element;

    MapCodec(String field, Codec<A> element) {
        this.field = field;
        this.element = element;
    }

    /** The map codec as a codec of its own. */
    public Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<A>() {
            @Override public String toString() { return "MapCodec[" + map.field + ": " + map.element + "]"; }
        };
    }
}
