/*
 * Holds a fixed, ordered list pairing each registry path the mod uses for an eldritch block or
 * item with the TC4 name it stands for. Several paths share one legacy name: the three loot crate
 * rarities all map to blockLootCrate. EldritchResources resolves these paths against the
 * registries to build its block and item lists.
 */
package vellenix.data;

import java.util.List;

/**
 * The eldritch blocks and items the mod registers (TCEldritch), each with the TC4 block or item it
 * stands for, so data providers can treat them as TC4 treated that block.
 */
public final class EldritchIdentities {
    /** block: a block (else an item); legacy: TC4's name without "Thaumcraft:"; name: the registry path. */
    public record Identity(boolean block, String legacy, String name) {}

    /**
     * Fifteen block rows come first and the one item row last; EldritchResources keeps this order
     * in the lists it builds. List.of gives an unmodifiable list, so all() hands it out without
     * copying.
     */
    private static final List<Identity> ALL = List.of(
            new Identity(true, "blockLootCrate", "loot_crate_common"), new Identity(true, "blockLootCrate", "loot_crate_uncommon"),
            new Identity(true, "blockLootCrate", "loot_crate_rare"), new Identity(true, "blockLootUrn", "loot_urn_common"),
            new Identity(true, "blockLootUrn", "loot_urn_uncommon"), new Identity(true, "blockLootUrn", "loot_urn_rare"),
            new Identity(true, "blockCosmeticSolid", "obsidian_totem"), new Identity(true, "blockCosmeticSolid", "obsidian_tile"),
            new Identity(true, "blockEldritch", "eldritch_altar"), new Identity(true, "blockEldritch", "eldritch_obelisk"),
            new Identity(true, "blockEldritch", "eldritch_obelisk_segment"), new Identity(true, "blockEldritch", "eldritch_crystal"),
            new Identity(true, "blockCosmeticSlabStone", "ancient_stone_slab"), new Identity(true, "blockStairsEldritch", "ancient_stone_stairs"),
            new Identity(true, "blockEldritchNothing", "eldritch_void"), new Identity(false, "itemEldritchObject", "eldritch_eye"));

    private EldritchIdentities() {}

    public static List<Identity> all() { return ALL; }
}
