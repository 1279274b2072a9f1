// Stand-in for Minecraft's BlockHitResult (host): where a look, click or ray hit a block, or that it missed.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) { this(false, location, direction, blockPos, inside); }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos blockPos) { return new BlockHitResult(true, location, direction, blockPos, false); } // miss

    public BlockPos m_82425_() { return blockPos; } // getBlockPos
    public Direction m_82434_() { return direction; } // getDirection
    public boolean m_82436_() { return inside; } // isInside
    @Override public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; } // getType
}
