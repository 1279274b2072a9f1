// Stand-in for Minecraft's RandomSource (host): the random numbers of a level or an entity.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(long seed) { random = new Random(seed); }

    public static RandomSource m_216327_() { return new RandomSource(new Random().nextLong()); } // create
    public static RandomSource m_216335_(long seed) { return new RandomSource(seed); } // create

    public int m_188503_(int bound) { return random.nextInt(bound); } // nextInt
    public float m_188501_() { return random.nextFloat(); } // nextFloat
    public double m_188500_() { return random.nextDouble(); } // nextDouble
    public int nextInt(int bound) { return m_188503_(bound); } // official name, as ZombieBrainItem uses it
}
