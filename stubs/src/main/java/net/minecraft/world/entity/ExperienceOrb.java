// Stand-in for Minecraft's ExperienceOrb (host): experience points lying in the world as an orb.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    /** The orb sizes the game drops, largest first. */
    private static final int[] SIZES = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.f_20570_, level);
        // The value is not kept here; the game's orb holds it as its points.
        m_6034_(x, y, z);
    }

    /** getExperienceValue: the largest orb size not above the points left, so a total splits into the game's orb sizes. */
    public static int m_20782_(int points) {
        for (int size : SIZES) if (points >= size) return size;
        return 1;
    }
}
