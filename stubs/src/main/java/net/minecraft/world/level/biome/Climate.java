// Stand-in for Minecraft's Climate (host): the climate noise biomes are picked by; the stand-in has no noise, only the sampler's type.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {}

    /** Samples temperature, humidity and the rest at a quart position; nothing here samples it. */
    public static final class Sampler {
    }

    /** A point or range in climate space a biome is placed at. */
    public static final class ParameterPoint {
    }
}
