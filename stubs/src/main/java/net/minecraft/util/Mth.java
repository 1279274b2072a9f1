// Stand-in for Minecraft's Mth (host): the game's float maths helpers.
package net.minecraft.util;

public class Mth {
    private Mth() {}

    public static float m_14031_(float radians) { return (float) Math.sin(radians); } // sin
    public static float m_14089_(float radians) { return (float) Math.cos(radians); } // cos
}
