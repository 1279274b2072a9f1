// Stand-in for Minecraft's Mth (host): the game's float maths helpers.
package net.minecraft.util;

public class Mth {
    private Mth() {}

    public static float m_14031_(float radians) { return (float) Math.sin(radians); } // sin
    public static float m_14089_(float radians) { return (float) Math.cos(radians); } // cos
    public static int m_14107_(double value) { return (int) Math.floor(value); } // floor
    public static int floor(double value) { return m_14107_(value); }
}
