// Stand-in for Minecraft's ChunkPos (host): a chunk's x and z, and its packed long.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_; // x
    public final int f_45579_; // z

    public ChunkPos(int x, int z) {
        f_45578_ = x;
        f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) { this(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public ChunkPos(long packed) { this((int) packed, (int) (packed >> 32)); }

    /** x in the low 32 bits, z in the high 32, as the game packs it. */
    public static long m_45589_(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; } // asLong
    public long m_45588_() { return m_45589_(f_45578_, f_45579_); } // toLong
    public int m_45604_() { return f_45578_ << 4; } // getMinBlockX
    public int m_45605_() { return f_45579_ << 4; } // getMinBlockZ

    // Official twins.
    public long toLong() { return m_45588_(); }
    public int getMinBlockX() { return m_45604_(); }
    public int getMinBlockZ() { return m_45605_(); }
    public static int getX(long packed) { return (int) packed; }
    public static int getZ(long packed) { return (int) (packed >>> 32); }

    @Override public boolean equals(Object other) { return other instanceof ChunkPos pos && pos.f_45578_ == f_45578_ && pos.f_45579_ == f_45579_; }
    /**
     * Minecraft's ChunkPos scrambles both coordinates for its hash; this simpler one orders hash
     * sets and maps differently.
     */
    @Override public int hashCode() { return 31 * f_45578_ + f_45579_; }
    @Override public String toString() { return "[" + f_45578_ + ", " + f_45579_ + "]"; }
}
