// Stand-in for Minecraft's AABB (host): an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double f_82288_; // minX
    public final double f_82289_; // minY
    public final double f_82290_; // minZ
    public final double f_82291_; // maxX
    public final double f_82292_; // maxY
    public final double f_82293_; // maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2);
        f_82289_ = Math.min(y1, y2);
        f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2);
        f_82292_ = Math.max(y1, y2);
        f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) { this(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_); }
    /** The one-block cell at the position. */
    /** The box between the two positions' corners. */
    public AABB(net.minecraft.core.BlockPos from, net.minecraft.core.BlockPos to) { this(from.m_123341_(), from.m_123342_(), from.m_123343_(), to.m_123341_(), to.m_123342_(), to.m_123343_()); }
    public AABB(net.minecraft.core.BlockPos pos) { this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1); }

    public AABB m_82386_(double x, double y, double z) { return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z); } // move
    public AABB m_82383_(Vec3 by) { return m_82386_(by.f_82479_, by.f_82480_, by.f_82481_); } // move
    /** Stretched by the vector on the side it points to (expandTowards). */
    public AABB m_82369_(Vec3 by) {
        return new AABB(f_82288_ + Math.min(by.f_82479_, 0.0D), f_82289_ + Math.min(by.f_82480_, 0.0D), f_82290_ + Math.min(by.f_82481_, 0.0D),
                f_82291_ + Math.max(by.f_82479_, 0.0D), f_82292_ + Math.max(by.f_82480_, 0.0D), f_82293_ + Math.max(by.f_82481_, 0.0D));
    }

    /** Stretched by the offsets on the side each points to (expandTowards). */
    public AABB m_82363_(double x, double y, double z) { return m_82369_(new Vec3(x, y, z)); }
    /** The smallest box holding both (minmax). */
    public AABB m_82367_(AABB other) {
        return new AABB(Math.min(f_82288_, other.f_82288_), Math.min(f_82289_, other.f_82289_), Math.min(f_82290_, other.f_82290_),
                Math.max(f_82291_, other.f_82291_), Math.max(f_82292_, other.f_82292_), Math.max(f_82293_, other.f_82293_));
    }
    public AABB inflate(double by) { return m_82400_(by); }
    public AABB m_82377_(double x, double y, double z) { return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z); } // inflate
    public AABB m_82400_(double by) { return new AABB(f_82288_ - by, f_82289_ - by, f_82290_ - by, f_82291_ + by, f_82292_ + by, f_82293_ + by); } // inflate

    /** Boxes that only touch do not intersect. */
    public boolean m_82381_(AABB other) { // intersects
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_ && f_82289_ < other.f_82292_ && f_82292_ > other.f_82289_
                && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    public boolean m_82390_(Vec3 point) { // contains
        return point.f_82479_ >= f_82288_ && point.f_82479_ < f_82291_ && point.f_82480_ >= f_82289_ && point.f_82480_ < f_82292_
                && point.f_82481_ >= f_82290_ && point.f_82481_ < f_82293_;
    }

    /** Where the segment first enters the box, by the slab method; empty when it misses. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) { // clip
        // A segment that starts inside the box gives its start point here, because enter stays 0.
        // For example, from (0.5, 0.5, 0.5) to (2, 0.5, 0.5) in the unit box gives (0.5, 0.5,
        // 0.5). The game only tests faces the segment crosses inward, at a t above 0, so it gives
        // empty there.
        double enter = 0.0D, exit = 1.0D;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] min = {f_82288_, f_82289_, f_82290_};
        double[] max = {f_82291_, f_82292_, f_82293_};
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0.0D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Optional.empty();
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis], t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return Optional.empty();
        }
        return Optional.of(from.m_82520_(delta[0] * enter, delta[1] * enter, delta[2] * enter));
    }

    @Override public String toString() { return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]"; }
}
