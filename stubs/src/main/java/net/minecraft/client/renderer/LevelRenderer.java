// Stand-in for Minecraft's LevelRenderer (host): draws the client's world; no world is drawn here, so there are no chunk meshes to rebuild.
package net.minecraft.client.renderer;

public class LevelRenderer {
    public void m_109818_() {} // allChanged

    /**
     * getLightColor: the packed light at a position, sky light in bits 20 and up, block light in bits
     * 4 and up. The stand-in level has one plain brightness (Level.m_46803_), which serves as both.
     */
    public static int m_109541_(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        int light = level.m_46803_(pos);
        return light << 20 | light << 4;
    }
}
