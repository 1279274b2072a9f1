// Stand-in for Minecraft's QuartPos (host): quarter-chunk (4-block) coordinates, the grid biomes are stored on.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int fromBlock(int block) { return block >> 2; }
    public static int fromSection(int section) { return section << 2; }
}
