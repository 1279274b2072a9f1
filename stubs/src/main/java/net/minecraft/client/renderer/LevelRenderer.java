// Stand-in for Minecraft's LevelRenderer (host): draws the client's world; no world is drawn here, so there are no chunk meshes to rebuild.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private int rebuilds;

    /** allChanged: every chunk mesh is built again, as after a change in how blocks look. */
    public void m_109818_() { rebuilds++; }

    /**
     * getLightColor: the packed light at a position, sky light in bits 20 and up, block light in bits
     * 4 and up. The stand-in level has one plain brightness (Level.m_46803_), which serves as both.
     */
    public static int m_109541_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        int light = level.m_46803_(pos);
        return light << 20 | light << 4;
    }

    /** Host side: how often the world was marked for a full rebuild. */
    public int rebuilds() { return rebuilds; }
}
