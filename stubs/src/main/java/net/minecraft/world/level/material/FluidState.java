// Stand-in for Minecraft's FluidState (host): the fluid in a block; empty for every block of the stand-in world.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean empty;

    public FluidState(boolean empty) { this.empty = empty; }

    public boolean m_76178_() { return empty; } // isEmpty
}
