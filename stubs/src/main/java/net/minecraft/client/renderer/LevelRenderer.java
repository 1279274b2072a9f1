// Stand-in for Minecraft's LevelRenderer (host): draws the client's world; no world is drawn here, so there are no chunk meshes to rebuild.
package net.minecraft.client.renderer;

public class LevelRenderer {
    private int rebuilds;

    /** allChanged: every chunk mesh is built again, as after a change in how blocks look. */
    public void m_109818_() { rebuilds++; }

    /** Host side: how often the world was marked for a full rebuild. */
    public int rebuilds() { return rebuilds; }
}
