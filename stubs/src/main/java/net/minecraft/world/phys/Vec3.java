// Stand-in for Minecraft's Vec3 (host): an immutable double vector.
package net.minecraft.world.phys;

import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;

public class Vec3 implements Position {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D); // ZERO

    public final double f_82479_; // x
    public final double f_82480_; // y
    public final double f_82481_; // z

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
    }

    public static Vec3 m_82512_(Vec3i pos) { return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D); } // atCenterOf
    public static Vec3 m_82528_(Vec3i pos) { return new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); } // atLowerCornerOf

    public Vec3 m_82546_(Vec3 other) { return new Vec3(f_82479_ - other.f_82479_, f_82480_ - other.f_82480_, f_82481_ - other.f_82481_); } // subtract
    public Vec3 m_82549_(Vec3 other) { return m_82520_(other.f_82479_, other.f_82480_, other.f_82481_); } // add
    public Vec3 m_82520_(double x, double y, double z) { return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z); } // add
    public Vec3 m_82490_(double factor) { return new Vec3(f_82479_ * factor, f_82480_ * factor, f_82481_ * factor); } // scale
    public Vec3 m_82542_(double x, double y, double z) { return new Vec3(f_82479_ * x, f_82480_ * y, f_82481_ * z); } // multiply
    public double m_82556_() { return f_82479_ * f_82479_ + f_82480_ * f_82480_ + f_82481_ * f_82481_; } // lengthSqr
    public double m_82553_() { return Math.sqrt(m_82556_()); } // length
    /** xRot: turned by the angle in radians about the x axis. */
    public Vec3 m_82496_(float angle) { double cos = Math.cos(angle), sin = Math.sin(angle); return new Vec3(f_82479_, f_82480_ * cos + f_82481_ * sin, f_82481_ * cos - f_82480_ * sin); }
    /** yRot: turned by the angle in radians about the y axis. */
    public Vec3 m_82524_(float angle) { double cos = Math.cos(angle), sin = Math.sin(angle); return new Vec3(f_82479_ * cos + f_82481_ * sin, f_82480_, f_82481_ * cos - f_82479_ * sin); }
    /**
     * The two turns above use double-precision Math.cos and Math.sin. The game uses Mth's
     * table-based float sine and cosine, so its results differ in the low digits.
     */
    public Vec3 m_82537_(Vec3 other) { return new Vec3(f_82480_ * other.f_82481_ - f_82481_ * other.f_82480_, f_82481_ * other.f_82479_ - f_82479_ * other.f_82481_, f_82479_ * other.f_82480_ - f_82480_ * other.f_82479_); } // cross
    public double m_82526_(Vec3 other) { return f_82479_ * other.f_82479_ + f_82480_ * other.f_82480_ + f_82481_ * other.f_82481_; } // dot
    public double m_82557_(Vec3 other) { return m_82546_(other).m_82556_(); } // distanceToSqr
    public double m_82554_(Vec3 other) { return Math.sqrt(m_82557_(other)); } // distanceTo
    /** normalize: a zero-length vector stays zero. */
    public Vec3 m_82541_() { double length = m_82553_(); return length < 1.0E-4D ? f_82478_ : new Vec3(f_82479_ / length, f_82480_ / length, f_82481_ / length); }
    /** closerThan: strictly within the distance. */
    public boolean m_82509_(Position other, double distance) { return m_82531_(other.m_7096_(), other.m_7098_(), other.m_7094_()) < distance * distance; }
    public double m_82531_(double x, double y, double z) { double dx = x - f_82479_, dy = y - f_82480_, dz = z - f_82481_; return dx * dx + dy * dy + dz * dz; } // distanceToSqr
    public static Vec3 m_82539_(Vec3i pos) { return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D); } // atBottomCenterOf

    // Official names some of the mod's files use; each forwards to the member above.
    public static Vec3 atCenterOf(Vec3i pos) { return m_82512_(pos); }
    public static Vec3 atBottomCenterOf(Vec3i pos) { return m_82539_(pos); }
    public double distanceToSqr(Vec3 other) { return m_82557_(other); }

    @Override public double m_7096_() { return f_82479_; }
    @Override public double m_7098_() { return f_82480_; }
    @Override public double m_7094_() { return f_82481_; }

    @Override public boolean equals(Object other) { return other instanceof Vec3 vec && Double.compare(vec.f_82479_, f_82479_) == 0 && Double.compare(vec.f_82480_, f_82480_) == 0 && Double.compare(vec.f_82481_, f_82481_) == 0; }
    @Override public int hashCode() { return Double.hashCode(f_82479_) * 961 + Double.hashCode(f_82480_) * 31 + Double.hashCode(f_82481_); }
    @Override public String toString() { return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")"; }
}
