// Stand-in for Minecraft's WalkNodeEvaluator (host): nodes for a mob walking on the ground: level steps, one-block climbs and drops of up to three.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class WalkNodeEvaluator extends NodeEvaluator {
    /**
     * The drop is fixed here, while the game asks the mob for its max fall distance.
     */
    private static final int MAX_DROP = 3;

    @Override public Node m_7171_() { return m_230631_(f_77313_.m_20183_()); } // getStart

    protected Node m_230631_(BlockPos pos) { // getStartNode
        Node node = m_77349_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        node.f_77282_ = type(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        node.f_77281_ = malus(node.f_77282_);
        return node;
    }

    /** The four horizontal neighbours the mob can stand in, skipping impassable and already closed ones. */
    @Override public int m_6065_(Node[] neighbors, Node current) { // getNeighbors
        int count = 0;
        // Only the four sides are offered, while the game's walk evaluator also offers diagonal
        // moves when the adjacent sides allow them.
        for (Direction direction : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST}) {
            Node node = accepted(current.f_77271_ + direction.m_122429_(), current.f_77272_, current.f_77273_ + direction.m_122431_(), current);
            // A blocked neighbour is dropped even when the current node is blocked too, unlike the
            // game, which keeps it in that case.
            if (node != null && !node.closed && node.f_77281_ >= 0.0F) neighbors[count++] = node;
        }
        return count;
    }

    private Node accepted(int x, int y, int z, Node current) {
        BlockPathTypes type = type(x, y, z);
        if (type == BlockPathTypes.OPEN) {
            // Nothing to stand on: the mob falls until it lands, at most MAX_DROP blocks.
            for (int below = y - 1; below >= y - MAX_DROP; below--) {
                BlockPathTypes landing = type(x, below, z);
                if (landing == BlockPathTypes.OPEN) continue;
                return landing == BlockPathTypes.BLOCKED ? null : node(x, below, z, landing);
            }
            return null;
        }
        if (malus(type) >= 0.0F) return node(x, y, z, type);
        // A blocked cell is climbed when the cell above is free and the mob has room to rise there.
        BlockPathTypes above = type(x, y + 1, z);
        if (malus(above) < 0.0F || above == BlockPathTypes.OPEN || type(current.f_77271_, current.f_77272_ + 1, current.f_77273_) == BlockPathTypes.BLOCKED) return null;
        return node(x, y + 1, z, above);
    }

    private Node node(int x, int y, int z, BlockPathTypes type) {
        Node node = m_77349_(x, y, z);
        node.f_77282_ = type;
        node.f_77281_ = Math.max(node.f_77281_, malus(type));
        return node;
    }

    /** The cell type for the whole mob: every cell its height reaches must be passable. */
    private BlockPathTypes type(int x, int y, int z) {
        BlockPathTypes feet = m_8086_(f_77312_, x, y, z);
        int height = Math.max(1, (int) Math.ceil(f_77313_.m_20206_()));
        for (int up = 1; up < height; up++) {
            BlockPathTypes cell = m_8086_(f_77312_, x, y + up, z);
            if (malus(cell) < 0.0F) return BlockPathTypes.BLOCKED;
        }
        return feet;
    }

    private float malus(BlockPathTypes type) {
        if (type == BlockPathTypes.DOOR_WOOD_CLOSED && canOpenDoors()) return 0.0F;
        if (type == BlockPathTypes.FENCE && canWalkOverFences()) return 0.0F;
        return type.m_77124_();
    }

    /** Doors and gates by their state; otherwise free cells over a solid one are walkable and free cells over air are open. */
    @Override public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) { // getBlockPathType
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof DoorBlock) {
            if (state.m_61143_(BlockStateProperties.f_61446_)) return BlockPathTypes.DOOR_OPEN;
            return DoorBlock.m_52817_(state) ? BlockPathTypes.DOOR_WOOD_CLOSED : BlockPathTypes.DOOR_IRON_CLOSED;
        }
        // Only closed gates count as FENCE here, while the game also marks fences and walls so.
        if (state.m_60734_() instanceof FenceGateBlock && !state.m_61143_(BlockStateProperties.f_61446_)) return BlockPathTypes.FENCE;
        if (!state.m_60812_(level, pos).m_83281_()) return BlockPathTypes.BLOCKED;
        return level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_() ? BlockPathTypes.OPEN : BlockPathTypes.WALKABLE;
    }
}
