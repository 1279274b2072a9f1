/*
 * Maps each runic bauble to the curios slot id it is worn in.
 */
package vellenix.content;

/** The runic baubles, which carry runic shielding, each worn in its curios slot. */
public enum RunicBaubleType {
    /**
     * The slot ids differ from the names: the amulet goes in "necklace" and the girdle in "belt".
     */
    RING("ring"), AMULET("necklace"), GIRDLE("belt");

    private final String slot;

    RunicBaubleType(String slot) { this.slot = slot; }

    /** The curios slot id it is worn in. */
    public String slot() { return slot; }
}
