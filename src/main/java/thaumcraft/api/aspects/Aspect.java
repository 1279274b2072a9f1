/*
 * Wraps a native aspect for the classic API. Every factory makes a fresh wrapper, and equals and
 * hashCode delegate to the wrapped aspect, so uncached wrappers still work as map keys and in
 * sets. Lookups call TCAspects.catalog() each time, so they follow whichever catalog is current.
 */
package thaumcraft.api.aspects;

import java.util.List;
import java.util.Objects;

import vellenix.aspect.TCAspects;

/**
 * The classic API face of an aspect for addons and scripts. It only wraps the native aspect, so
 * two wrappers of the same aspect are equal.
 */
public final class Aspect {
    private final vellenix.aspect.Aspect aspect;

    /**
     * requireNonNull means every wrapper holds an aspect, which equals, hashCode, getTag and
     * toString rely on.
     */
    private Aspect(vellenix.aspect.Aspect aspect) { this.aspect = Objects.requireNonNull(aspect); }

    public static Aspect wrap(vellenix.aspect.Aspect aspect) { return new Aspect(aspect); }

    public vellenix.aspect.Aspect unwrap() { return aspect; }

    /** Null for a tag the current catalog does not hold, as the classic lookup returned. */
    public static Aspect getAspect(String tag) { return TCAspects.catalog().find(tag).map(Aspect::new).orElse(null); }

    /** Like getAspect, but an unknown tag throws. */
    public static Aspect of(String tag) { return new Aspect(TCAspects.catalog().require(tag)); }

    public String getTag() { return aspect.tag(); }

    /**
     * Builds new wrappers in a new list on every call, in the order the catalog gives its
     * compounds.
     */
    public static List<Aspect> getCompoundAspects() { return TCAspects.catalog().compounds().stream().map(Aspect::new).toList(); }

    @Override public boolean equals(Object other) { return other instanceof Aspect wrapper && wrapper.aspect.equals(aspect); }
    @Override public int hashCode() { return aspect.hashCode(); }
    @Override public String toString() { return aspect.tag(); }
}
