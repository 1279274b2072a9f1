// Stand-in for Minecraft's Path (host): the nodes from a start to a target, and how far the mob has followed them.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        // The list is an unmodifiable copy, while the game's Path keeps the list it is given and
        // can replace or truncate nodes later.
        this.nodes = List.copyOf(nodes);
        this.target = target;
        this.reached = reached;
    }

    public boolean m_77403_() { return reached; } // canReach
    public int m_77398_() { return nodes.size(); } // getNodeCount
    public Node m_77375_(int index) { return nodes.get(index); } // getNode
    public Node m_77395_() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); } // getEndNode
    public BlockPos m_77406_() { return target; } // getTarget
    public int m_77399_() { return nextNodeIndex; } // getNextNodeIndex
    public boolean m_77392_() { return nextNodeIndex >= nodes.size(); } // isDone
    public void m_77374_() { nextNodeIndex++; } // advance

    // Official names some of the mod's files use; each forwards to the member above.
    public boolean canReach() { return m_77403_(); }
    public int getNodeCount() { return m_77398_(); }
    public Node getNode(int index) { return m_77375_(index); }
    public Node getEndNode() { return m_77395_(); }

    /** Where the entity stands on the next node: the cell's centre for an entity under a block wide. */
    public Vec3 m_77380_(Entity entity) { // getNextEntityPos
        Node node = nodes.get(nextNodeIndex);
        double offset = (int) (entity.m_20205_() + 1.0F) * 0.5D;
        return new Vec3(node.f_77271_ + offset, node.f_77272_, node.f_77273_ + offset);
    }
}
