/*
 * Enum of the three blank bauble kinds, each paired with the curios slot id that decides where it
 * can be worn.
 */
package vellenix.content;

/** TC4's blank baubles, the bases runic and vis baubles are made from; wearable, though they do nothing. */
public enum MundaneBaubleType {
    AMULET("necklace"), RING("ring"), BELT("belt");

    private final String slot;

    MundaneBaubleType(String slot) { this.slot = slot; }

    /** The curios slot id it is worn in. */
    public String slot() { return slot; }
}
