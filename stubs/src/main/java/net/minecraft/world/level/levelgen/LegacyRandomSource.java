// Stand-in for Minecraft's LegacyRandomSource (host): the seeded random of java.util.Random's algorithm, as world generation uses it.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class LegacyRandomSource extends RandomSource {
    public LegacyRandomSource(long seed) { super(seed); }
}
