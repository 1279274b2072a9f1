/*
 * Chooses and orders the pedestals that a one-click setup fills. It reuses InfusionOrder's angle
 * and distance but measures from the player's facing. counterclockwise supplies the fill order
 * that lets an ordered infusion meet the components in sequence.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Which pedestals a one-click altar setup fills, and the order it fills them in. */
public final class InfusionPlacementOrder {
    private InfusionPlacementOrder() {}

    /**
     * count of the pedestals, going clockwise from the one the player faces. Mirrored pairs (one
     * pedestal opposite the other through the matrix's column) are taken first while two are still
     * wanted, since a filled pedestal without a filled mirror makes the infusion less stable.
     */
    public static List<BlockPos> select(BlockPos matrix, List<BlockPos> pedestals, int count, Direction facing) {
        // Uses the same atan2(x, -z) form as InfusionOrder.angle, so facing north gives 0 and
        // facing east gives 90.
        double heading = Math.toDegrees(Math.atan2(facing.m_122429_(), -facing.m_122431_()));
        List<BlockPos> sorted = pedestals.stream().sorted(Comparator.<BlockPos>comparingDouble(pos -> InfusionOrder.angle(matrix, pos, heading))
                .thenComparingInt(pos -> InfusionOrder.distance(matrix, pos))).toList();
        Set<BlockPos> chosen = new LinkedHashSet<>();
        for (BlockPos pos : sorted) {
            // Pairing stops once fewer than two picks are wanted. With count 3, one pair is taken
            // and the third pedestal comes from the fill loop below.
            if (count - chosen.size() < 2) break;
            // The mirror reflects x and z through the matrix and keeps y, so only a pedestal at
            // the same height can pair.
            BlockPos mirror = new BlockPos(matrix.m_123341_() * 2 - pos.m_123341_(), pos.m_123342_(), matrix.m_123343_() * 2 - pos.m_123343_());
            // A pedestal whose mirror is not in the list is skipped here and can only be picked by
            // the fill loop.
            if (!chosen.contains(pos) && !chosen.contains(mirror) && sorted.contains(mirror)) {
                chosen.add(pos);
                chosen.add(mirror);
            }
        }
        // Tops up in sorted order. A count above the list size takes every pedestal, and a count
        // of zero or less takes none.
        for (BlockPos pos : sorted) if (chosen.size() < count) chosen.add(pos);
        // The result follows sorted order, not the order in which pedestals were picked.
        List<BlockPos> result = new ArrayList<>(sorted);
        result.retainAll(chosen);
        return result;
    }

    /**
     * The reverse of InfusionOrder's clockwise round, kept starting at the same pedestal: filled in
     * this order with components 0, n-1, ..., 1, the clockwise round meets them as 0, 1, ..., n-1.
     */
    public static List<BlockPos> counterclockwise(BlockPos matrix, List<BlockPos> pedestals) {
        List<BlockPos> clockwise = InfusionOrder.clockwise(matrix, pedestals);
        List<BlockPos> result = new ArrayList<>();
        if (clockwise.isEmpty()) return result;
        result.add(clockwise.get(0));
        // Clockwise a, b, c, d becomes a, d, c, b.
        for (int i = clockwise.size() - 1; i > 0; i--) result.add(clockwise.get(i));
        return result;
    }
}
