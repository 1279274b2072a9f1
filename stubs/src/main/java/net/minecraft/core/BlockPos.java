// Stand-in for Minecraft's BlockPos (host): a block position; equal positions are equal keys.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0); // ZERO

    public static BlockPos m_274446_(Position position) { return new BlockPos((int) Math.floor(position.m_7096_()), (int) Math.floor(position.m_7098_()), (int) Math.floor(position.m_7094_())); } // containing

    /** Packs 26 bits of x, 26 of z and 12 of y, as the game does. */
    public long m_121878_() { return ((long) m_123341_() & 0x3FFFFFFL) << 38 | ((long) m_123343_() & 0x3FFFFFFL) << 12 | (long) m_123342_() & 0xFFFL; } // asLong
    /** asLong of the coordinates, without making the position. */
    public static long m_121882_(int x, int y, int z) { return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL; } // asLong
    public static BlockPos m_122022_(long packed) { return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38)); } // of

    public BlockPos m_7949_() { return this; } // immutable
    public BlockPos m_7918_(int x, int y, int z) { return new BlockPos(m_123341_() + x, m_123342_() + y, m_123343_() + z); } // offset
    public BlockPos m_121945_(Direction direction) { return m_7918_(direction.m_122429_(), direction.m_122430_(), direction.m_122431_()); } // relative
    public BlockPos m_5484_(Direction direction, int distance) { return m_7918_(direction.m_122429_() * distance, direction.m_122430_() * distance, direction.m_122431_() * distance); } // relative
    public BlockPos m_7494_() { return m_121945_(Direction.UP); } // above
    public BlockPos m_7495_() { return m_121945_(Direction.DOWN); } // below
    public BlockPos m_122012_() { return m_121945_(Direction.NORTH); } // north
    public BlockPos m_122029_() { return m_121945_(Direction.EAST); } // east
    public BlockPos m_122024_() { return m_121945_(Direction.WEST); } // west
    // Official twins some of the mod's files use; each forwards to its SRG twin (so a mutable position still copies on immutable()).
    public BlockPos immutable() { return m_7949_(); }
    public BlockPos offset(int x, int y, int z) { return m_7918_(x, y, z); }
    public BlockPos relative(Direction direction) { return m_121945_(direction); }
    public BlockPos below() { return m_7495_(); }
    public BlockPos m_6630_(int distance) { return m_5484_(Direction.UP, distance); } // above
    public BlockPos m_6625_(int distance) { return m_5484_(Direction.DOWN, distance); } // below
    public BlockPos m_121955_(Vec3i offset) { return m_7918_(offset.m_123341_(), offset.m_123342_(), offset.m_123343_()); } // offset
    public BlockPos above(int distance) { return m_6630_(distance); }
    public BlockPos below(int distance) { return m_6625_(distance); }
    public BlockPos offset(Vec3i offset) { return m_121955_(offset); }

    public Vec3 m_252807_() { return Vec3.m_82512_(this); } // getCenter
    public Vec3 getCenter() { return m_252807_(); }
    /** closerToCenterThan: strictly within the distance of the block's centre. */
    public boolean m_203195_(Position position, double distance) { return m_203193_(position) < distance * distance; }
    public boolean closerToCenterThan(Position position, double distance) { return m_203195_(position, distance); }

    public double m_203193_(Position position) { // distToCenterSqr
        double dx = m_123341_() + 0.5D - position.m_7096_(), dy = m_123342_() + 0.5D - position.m_7098_(), dz = m_123343_() + 0.5D - position.m_7094_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Every position of the box between the corners, lowest y first, then z, then x. */
    public static Iterable<BlockPos> m_121940_(BlockPos first, BlockPos second) { // betweenClosed
        int minX = Math.min(first.m_123341_(), second.m_123341_()), maxX = Math.max(first.m_123341_(), second.m_123341_());
        int minY = Math.min(first.m_123342_(), second.m_123342_()), maxY = Math.max(first.m_123342_(), second.m_123342_());
        int minZ = Math.min(first.m_123343_(), second.m_123343_()), maxZ = Math.max(first.m_123343_(), second.m_123343_());
        List<BlockPos> all = new ArrayList<>();
        // Each position here is a new immutable one in a filled list, with x changing fastest,
        // then z, then y; the game's betweenClosed instead hands out one reused mutable position
        // stepping x, then y, then z, so callers there must call immutable() on any position they
        // keep.
        for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) for (int x = minX; x <= maxX; x++) all.add(new BlockPos(x, y, z));
        return all;
    }

    @Override public String toString() { return "BlockPos{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }

        public MutableBlockPos m_122178_(int x, int y, int z) { m_142451_(x); m_142448_(y); m_142443_(z); return this; } // set
        public MutableBlockPos m_122154_(Vec3i origin, int x, int y, int z) { return m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z); } // setWithOffset
        public MutableBlockPos set(int x, int y, int z) { return m_122178_(x, y, z); }
        @Override public MutableBlockPos m_142451_(int x) { super.m_142451_(x); return this; } // setX
        @Override public MutableBlockPos m_142448_(int y) { super.m_142448_(y); return this; } // setY
        @Override public MutableBlockPos m_142443_(int z) { super.m_142443_(z); return this; } // setZ
        @Override public BlockPos m_7949_() { return new BlockPos(m_123341_(), m_123342_(), m_123343_()); } // immutable
    }
}
