// Stand-in for Minecraft's PackSource (host): where an offered pack comes from, by name only.
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource f_10528_ = new PackSource("built-in"); // BUILT_IN

    private final String name;

    private PackSource(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
