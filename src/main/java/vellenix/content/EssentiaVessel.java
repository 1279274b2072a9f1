/*
 * Declares a store that holds one aspect at a time, which phials fill and drain: its aspect,
 * amount and capacity, what it accepts, and adding or taking by quantity.
 */
package vellenix.content;

import vellenix.aspect.Aspect;

/** A block that stores one aspect of essentia, such as a jar or an alembic. */
public interface EssentiaVessel {
    /** Null while empty, unless something pins the aspect. */
    Aspect aspect();
    int amount();
    int capacity();
    boolean accepts(Aspect aspect);
    /** Whether phials may be filled from and emptied into it. */
    boolean acceptsPhials();

    /** Returns the quantity that did not go in. */
    int addToContainer(Aspect aspect, int quantity);
    boolean contains(Aspect aspect, int quantity);
    /** All or nothing: false leaves the vessel unchanged. */
    boolean takeFromContainer(Aspect aspect, int quantity);
}
