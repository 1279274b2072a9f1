/*
 * Declares draining essentia straight from a block by aspect: how much is there, whether a
 * quantity is, and taking it.
 */
package vellenix.content;

import vellenix.aspect.Aspect;

/** Something essentia can be drained from directly, without a tube. */
public interface EssentiaSource {
    int availableAmount(Aspect aspect);
    boolean contains(Aspect aspect, int quantity);
    /** All or nothing: false leaves the source unchanged. */
    boolean takeFromContainer(Aspect aspect, int quantity);
}
