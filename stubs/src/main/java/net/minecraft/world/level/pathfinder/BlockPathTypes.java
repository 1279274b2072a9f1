// Stand-in for Minecraft's BlockPathTypes (host): what a cell is to a walking mob, with its path cost (-1 is impassable).
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), FENCE(-1.0F), DOOR_WOOD_CLOSED(-1.0F), DOOR_IRON_CLOSED(-1.0F), DOOR_OPEN(0.0F);

    private final float malus;

    BlockPathTypes(float malus) { this.malus = malus; }

    public float m_77124_() { return malus; } // getMalus
}
