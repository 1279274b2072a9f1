// Stand-in for Minecraft's RandomSource (host): the random numbers of a level or an entity.
package net.minecraft.util;

import java.util.Random;

/**
 * A class wrapping one java.util.Random in this stub, where the game's RandomSource is an
 * interface with several implementations.
 */
public class RandomSource {
    private final Random random;

    /** The game's LegacyRandomSource draws what java.util.Random draws from the same seed, which the stand-in keeps here. */
    protected RandomSource(long seed) { random = new Random(seed); }

    public static RandomSource m_216327_() { return new RandomSource(new Random().nextLong()); } // create
    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); } // create

    public int m_188503_(int bound) { return random.nextInt(bound); } // nextInt
    public float m_188501_() { return random.nextFloat(); } // nextFloat
    public double m_188500_() { return random.nextDouble(); } // nextDouble
    public int nextInt(int bound) { return m_188503_(bound); } // official name, as ZombieBrainItem uses it
    public long m_188505_() { return random.nextLong(); } // nextLong
    public boolean m_188499_() { return random.nextBoolean(); } // nextBoolean
    public double m_188583_() { return random.nextGaussian(); } // nextGaussian
    // Official twins; each forwards to its SRG twin, so a subclass overriding the SRG one changes both.
    public long nextLong() { return m_188505_(); }
    public float nextFloat() { return m_188501_(); }
}
