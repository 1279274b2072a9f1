// Stand-in for Minecraft's Mth (host): the game's float maths helpers.
package net.minecraft.util;

public class Mth {
    private Mth() {}

    /**
     * Exact Math.sin in this stub, where the game's Mth reads sine from a precomputed lookup
     * table.
     */
    public static float m_14031_(float radians) { return (float) Math.sin(radians); } // sin
    public static float m_14089_(float radians) { return (float) Math.cos(radians); } // cos
    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); } // lerp
    /** rotLerp: the blend of two angles in degrees the short way round. */
    public static float m_14189_(float delta, float start, float end) {
        float difference = (end - start) % 360.0F;
        if (difference >= 180.0F) difference -= 360.0F;
        if (difference < -180.0F) difference += 360.0F;
        return start + delta * difference;
    }
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); } // clamp
    public static double m_14139_(double delta, double start, double end) { return start + delta * (end - start); } // lerp
    public static int floor(double value) { return (int) Math.floor(value); }
    public static int m_14143_(float value) { return (int) Math.floor(value); } // floor
}
