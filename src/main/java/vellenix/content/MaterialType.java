package vellenix.content;

import java.util.List;

/** Crafting materials (TC4's ItemResource kinds) and the item tags each belongs to for legacy recipe matching. */
public enum MaterialType {
    THAUMIUM("forge:ingots/thaumium"),
    VOID_METAL("forge:ingots/void_metal"),
    QUICKSILVER("forge:quicksilver"),
    AMBER("forge:gems/amber"),
    /** Enchanted fabric has no common tag; it matches only itself. */
    FABRIC();

    private final List<String> tags;

    MaterialType(String... tags) { this.tags = List.of(tags); }

    /** Item tag ids, namespace included. */
    public Iterable<String> tags() { return tags; }
}
