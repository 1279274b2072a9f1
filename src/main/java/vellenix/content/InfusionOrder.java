/*
 * Sorts pedestals by compass angle around the matrix for ordered infusions. angle and distance are
 * shared with InfusionPlacementOrder, which measures from the player's heading instead of from
 * north.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The order an ordered infusion (the orderedInfusion option) takes its pedestals in: clockwise seen
 * from above, starting due north of the matrix.
 */
public final class InfusionOrder {
    private InfusionOrder() {}

    /** Clockwise from north; pedestals in one direction go nearest first, then highest first. */
    public static List<BlockPos> clockwise(BlockPos matrix, List<BlockPos> pedestals) {
        // Pedestals at equal angle, such as two in a line north of the matrix, fall back to
        // squared distance and then to height.
        return pedestals.stream().sorted(Comparator.<BlockPos>comparingDouble(pos -> angle(matrix, pos, 0.0D))
                .thenComparingInt(pos -> distance(matrix, pos))
                .thenComparing(Comparator.comparingInt(BlockPos::m_123342_).reversed())).toList();
    }

    /**
     * Degrees clockwise from the heading to the pedestal, from 0 up to 360. North is 0 and east 90,
     * since x grows to the east and z to the south.
     */
    static double angle(BlockPos matrix, BlockPos pos, double from) {
        double degrees = Math.toDegrees(Math.atan2(pos.m_123341_() - matrix.m_123341_(), matrix.m_123343_() - pos.m_123343_()));
        // Java's % keeps the sign of its left operand, so it is applied twice. Due west, atan2
        // gives -90, and (-90 % 360 + 360) % 360 = 270.
        return ((degrees - from) % 360.0D + 360.0D) % 360.0D;
    }

    /** Squared horizontal distance. */
    static int distance(BlockPos matrix, BlockPos pos) {
        int dx = pos.m_123341_() - matrix.m_123341_(), dz = pos.m_123343_() - matrix.m_123343_();
        return dx * dx + dz * dz;
    }
}
