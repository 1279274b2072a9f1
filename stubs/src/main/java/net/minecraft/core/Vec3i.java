// Stand-in for Minecraft's Vec3i (host): an integer vector, the base of BlockPos.
package net.minecraft.core;

public class Vec3i implements Comparable<Vec3i> {
    private int x;
    private int y;
    private int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() { return x; } // getX
    public int m_123342_() { return y; } // getY
    public int m_123343_() { return z; } // getZ
    // Official twins some of the mod's files use; each gives what its SRG twin gives.
    public int getX() { return m_123341_(); }
    public int getY() { return m_123342_(); }
    public int getZ() { return m_123343_(); }
    public double distSqr(Vec3i other) { return m_123331_(other); }

    /** Only mutable positions change their coordinates. */
    protected Vec3i m_142451_(int x) { this.x = x; return this; } // setX
    protected Vec3i m_142448_(int y) { this.y = y; return this; } // setY
    protected Vec3i m_142443_(int z) { this.z = z; return this; } // setZ

    public double m_123331_(Vec3i other) { // distSqr
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int m_123333_(Vec3i other) { return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z); } // distManhattan

    @Override public boolean equals(Object other) { return other instanceof Vec3i vec && vec.x == x && vec.y == y && vec.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public int compareTo(Vec3i other) {
        if (y != other.y) return Integer.compare(y, other.y);
        if (z != other.z) return Integer.compare(z, other.z);
        return Integer.compare(x, other.x);
    }
}
