// Stand-in for Minecraft's WorldBorder (host): the square edge of a level, at the game's default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /** Half of the default size, 59999968, around the centre 0, 0. */
    private static final double HALF = 29999984.0D;
    /**
     * Never set here, so the border stays centred on 0, 0 at its default size.
     */
    private double centerX;
    private double centerZ;

    public boolean isWithinBounds(BlockPos pos) { return m_61937_(pos); }

    /** isWithinBounds: the block lies wholly inside the border. */
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > centerX - HALF && pos.m_123341_() < centerX + HALF
                && pos.m_123343_() + 1 > centerZ - HALF && pos.m_123343_() < centerZ + HALF;
    }
}
