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

    public VoxelShape m_83216_(double x, double y, double z) { return new VoxelShape(boxes.stream().map(box -> box.m_82386_(x, y, z)).toList()); } // move
}
