// Stand-in for Minecraft's VoxelShape (host): the boxes a block occupies, relative to its position.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); } // isEmpty

    /** The highest coordinate on the axis; negative infinity for an empty shape, as in the game. */
    public double m_83297_(Direction.Axis axis) { // max
        return boxes.stream().mapToDouble(box -> axis.m_6150_(box.f_82291_, box.f_82292_, box.f_82293_)).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public List<AABB> m_83299_() { return boxes; } // toAabbs

    /** clip: where the segment first enters the shape placed at the position, with the face it enters by; null when it misses. */
    public net.minecraft.world.phys.BlockHitResult m_83220_(net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, net.minecraft.core.BlockPos pos) {
        net.minecraft.world.phys.BlockHitResult nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (AABB local : boxes) {
            AABB box = local.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            var point = box.m_82371_(from, to);
            if (point.isEmpty() || point.get().m_82557_(from) >= nearestDistance) continue;
            nearestDistance = point.get().m_82557_(from);
            net.minecraft.world.phys.Vec3 at = point.get();
            double[] gaps = {at.f_82479_ - box.f_82288_, box.f_82291_ - at.f_82479_, at.f_82480_ - box.f_82289_, box.f_82292_ - at.f_82480_, at.f_82481_ - box.f_82290_, box.f_82293_ - at.f_82481_};
            Direction[] faces = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
            int best = 0;
            for (int i = 1; i < gaps.length; i++) if (Math.abs(gaps[i]) < Math.abs(gaps[best])) best = i;
            // A start inside a box hits at the start, with the face nearest that point. The game
            // instead gives the face opposite the segment's main direction.
            nearest = new net.minecraft.world.phys.BlockHitResult(at, faces[best], pos, box.m_82390_(from));
        }
        return nearest;
    }

}
