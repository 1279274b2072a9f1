// Stand-in for Minecraft's NodeEvaluator (host): turns cells into path nodes for one search at a time.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.PathNavigationRegion;

public abstract class NodeEvaluator {
    protected PathNavigationRegion f_77312_; // level
    protected Mob f_77313_; // mob
    /** One node per cell for the whole search, so a search meets each cell as the same object. */
    private final Map<BlockPos, Node> nodes = new HashMap<>();
    private boolean canOpenDoors;
    private boolean canWalkOverFences;

    public void m_6028_(PathNavigationRegion region, Mob mob) { // prepare
        f_77312_ = region;
        f_77313_ = mob;
        nodes.clear();
    }

    public void m_6802_() { // done
        f_77312_ = null;
        f_77313_ = null;
    }

    protected Node m_77349_(int x, int y, int z) { return nodes.computeIfAbsent(new BlockPos(x, y, z), pos -> new Node(x, y, z)); } // getNode

    public abstract Node m_7171_(); // getStart
    public abstract int m_6065_(Node[] neighbors, Node current); // getNeighbors
    public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z); // getBlockPathType

    public void setCanOpenDoors(boolean value) { canOpenDoors = value; }
    public void setCanWalkOverFences(boolean value) { canWalkOverFences = value; }
    public boolean canOpenDoors() { return canOpenDoors; }
    public boolean canWalkOverFences() { return canWalkOverFences; }
}
