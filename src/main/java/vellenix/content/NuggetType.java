/*
 * Enum of the nuggets the mod adds, each with an optional item tag id. A nugget with no tag stores
 * null internally, and tag() returns that as an empty Optional.
 */
package vellenix.content;

import java.util.Optional;

/**
 * The nuggets the mod adds (iron and gold are the game's own). Their tags let legacy recipes that
 * asked for a nugget take any mod's.
 */
public enum NuggetType {
    COPPER("forge:nuggets/copper"),
    TIN("forge:nuggets/tin"),
    SILVER("forge:nuggets/silver"),
    LEAD("forge:nuggets/lead"),
    THAUMIUM("forge:nuggets/thaumium"),
    VOID_METAL("forge:nuggets/void_metal"),
    /** A drop of quicksilver has no common tag. */
    QUICKSILVER(null);

    private final String tag;

    NuggetType(String tag) { this.tag = tag; }

    /** The item tag id, namespace included; empty when the nugget has none. */
    public Optional<String> tag() { return Optional.ofNullable(tag); }
}
