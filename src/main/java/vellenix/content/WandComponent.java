/*
 * Enumerates the bundled caps, wand rods and staff rods, each with a cap flag and a definition tag
 * from which its registry path, legacy item name and legacy metadata are derived. Declaration
 * order matters: caps come first, then wand rods, then staves, and metadata() counts rods from
 * ROD_GREATWOOD's ordinal, so inserting or moving a constant shifts every later metadata value.
 */
package vellenix.content;

import java.util.List;

/**
 * The items of the bundled wand caps and rods. The plain wooden rod is a vanilla stick and has no
 * item here; parts that addons define name their own item in their definition. Each component
 * also has a legacy identity (a Thaumcraft item name and a metadata value) under which the
 * crafting grid hands it to WandAssembly.
 */
public enum WandComponent {
    CAP_IRON(true, "iron"), CAP_COPPER(true, "copper"), CAP_GOLD(true, "gold"), CAP_SILVER(true, "silver"),
    CAP_THAUMIUM(true, "thaumium"), CAP_VOID(true, "void"),
    ROD_GREATWOOD(false, "greatwood"), ROD_OBSIDIAN(false, "obsidian"), ROD_BLAZE(false, "blaze"), ROD_ICE(false, "ice"),
    ROD_QUARTZ(false, "quartz"), ROD_BONE(false, "bone"), ROD_REED(false, "reed"), ROD_SILVERWOOD(false, "silverwood"),
    STAFF_GREATWOOD(false, "greatwood_staff"), STAFF_OBSIDIAN(false, "obsidian_staff"), STAFF_BLAZE(false, "blaze_staff"),
    STAFF_ICE(false, "ice_staff"), STAFF_QUARTZ(false, "quartz_staff"), STAFF_BONE(false, "bone_staff"),
    STAFF_REED(false, "reed_staff"), STAFF_SILVERWOOD(false, "silverwood_staff"), STAFF_PRIMAL(false, "primal_staff");

    /**
     * One immutable list built once, so all() does not clone the values() array on every call.
     */
    private static final List<WandComponent> ALL = List.of(values());

    private final boolean cap;
    private final String tag;

    WandComponent(boolean cap, String tag) {
        this.cap = cap;
        this.tag = tag;
    }

    public static Iterable<WandComponent> all() {
        return ALL;
    }

    /** True for a cap, false for a rod. */
    public boolean cap() {
        return cap;
    }

    /** The tag of the wand_caps or wand_rods definition this item stands for. */
    public String tag() {
        return tag;
    }

    /** The item's registry path: wand_cap_gold, wand_rod_greatwood, staff_rod_primal. */
    public String path() {
        if (cap) return "wand_cap_" + tag;
        // A staff tag loses its _staff suffix under the staff_rod_ prefix: primal_staff becomes
        // staff_rod_primal, while greatwood becomes wand_rod_greatwood.
        return tag.endsWith("_staff") ? "staff_rod_" + tag.substring(0, tag.length() - "_staff".length()) : "wand_rod_" + tag;
    }

    public String legacyItem() {
        return cap ? "WandCap" : "WandRod";
    }

    /** Caps count from 0 and rods from 0, staves included, in the order of the definition files. */
    public int metadata() {
        // Rods subtract ROD_GREATWOOD's ordinal, 6: ROD_SILVERWOOD at ordinal 13 gives 7 and
        // STAFF_PRIMAL at 22 gives 16, while CAP_VOID keeps its ordinal 5.
        return cap ? ordinal() : ordinal() - ROD_GREATWOOD.ordinal();
    }
}
