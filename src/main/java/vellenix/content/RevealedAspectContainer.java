/*
 * Lets a block report the aspect amounts shown to players who inspect it.
 */
package vellenix.content;

import vellenix.aspect.AspectAmounts;

/** A block whose contents goggles and the thaumometer show. */
public interface RevealedAspectContainer {
    AspectAmounts revealedAspects();
}
