/*
 * Lets a block entity give the thaumometer a node's vis, type and discovery id.
 */
package vellenix.content;

import vellenix.aspect.AspectAmounts;

/** A block entity the thaumometer reads as an aura node rather than as a block. */
public interface ScannableNode {
    /** The node's current vis. */
    AspectAmounts aspects();

    AuraNodeType nodeType();

    /** Nodes sharing an id count as one discovery. */
    String nodeId();
}
