/*
 * Six ring kinds in a fixed declaration order.
 */
package vellenix.content;

/** Rings of the primal elements, one a primal shard; all are worn in the ring slot. */
public enum ElementalRingType {
    AIR, FIRE, WATER, EARTH, ORDER, ENTROPY
}
