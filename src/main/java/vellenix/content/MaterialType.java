/*
 * Enum of crafting materials, each pairing an item registry path with zero or more item tag ids.
 * The constructor copies the varargs into an unmodifiable list, so the Iterable returned by tags()
 * cannot be used to change a material's tags.
 */
package vellenix.content;

import java.util.List;

/** Crafting materials (TC4's ItemResource kinds) and the item tags each belongs to for legacy recipe matching. */
public enum MaterialType {
    THAUMIUM("thaumium_ingot", "forge:ingots/thaumium"),
    VOID_METAL("void_metal_ingot", "forge:ingots/void_metal"),
    QUICKSILVER("quicksilver", "forge:quicksilver"),
    AMBER("amber", "forge:gems/amber"),
    /** Enchanted fabric has no common tag; it matches only itself. */
    FABRIC("enchanted_fabric");

    private final String path;
    private final List<String> tags;

    MaterialType(String path, String... tags) {
        this.path = path;
        // Zero tag arguments give an empty list, as with FABRIC.
        this.tags = List.of(tags);
    }

    /** The material item's registry path, e.g. thaumium_ingot. */
    public String path() { return path; }

    /** Item tag ids, namespace included. */
    public Iterable<String> tags() { return tags; }
}
