/*
 * Picks where a mob carrying items should walk to empty its stack; the movement itself is left to
 * GolemMoveToGoal. containers() gathers marked inventories with room, filtered by range, home and,
 * when sorting, by whether they already hold the item; the drop and place goals also call it.
 * Without sorting, the configuration chooses among them, and when there are none, matching markers
 * without an inventory are used. The nearest candidate is returned.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class GolemEmptyTravelGoal extends GolemMoveToGoal {

    private final boolean sorting;

    public GolemEmptyTravelGoal(GolemWorkHost host) {
        this(host, false);
    }

    public GolemEmptyTravelGoal(GolemWorkHost host, boolean sorting) {
        super(host);
        this.sorting = sorting;
    }

    @Override
    protected BlockPos destination() {
        if (!(this.f_25598_.m_9236_() instanceof ServerLevel level) || this.host.carried().m_41619_())
            return null;
        var positions = containers(this.host, level, this.sorting);
        // Non-sorting mode with candidates lets the configuration pick, bypassing the nearest
        // choice below.
        if (!this.sorting && !positions.isEmpty())
            return this.host.configuration().chooseContainer(this.host, positions);
        var colors = this.host.filters().matchingColors(this.host.carried(), this.host.configuration());
        double range = this.host.configuration().range();
        // Without a container with room, fall back to matching markers that have no inventory.
        if (positions.isEmpty() && !this.sorting) {
            for (var color : colors)
                for (var marker : this.host.markers().inDimension(level.m_46472_().m_135782_())) {
                    var pos = marker.pos();
                    // Same marker rules as the drop goal's target, except that the range is a
                    // squared-distance test against the configured range.
                    if ((color == -1 || marker.color() == color) && !pos.equals(this.host.homeInventory())
                            && !GolemInventoryViews.exists(level, pos)
                            && this.f_25598_.m_20182_().m_82557_(Vec3.m_82512_(pos)) <= range * range)
                        positions.add(pos);
                }
        }
        // Nearest by squared distance from the mob to the block centre; null when nothing
        // qualifies. In sorting mode, markers are never added.
        return positions.stream().min(Comparator
                .comparingDouble(pos -> this.f_25598_.m_20182_().m_82557_(Vec3.m_82512_(pos)))).orElse(null);
    }

    static Set<BlockPos> containers(GolemWorkHost host, ServerLevel level, boolean sorting) {
        var colors = host.filters().matchingColors(host.carried(), host.configuration());
        // An insertion-ordered set, so duplicates across colours collapse and the order follows
        // the colours.
        var positions = new LinkedHashSet<BlockPos>();
        for (var color : colors)
            positions.addAll(GolemMarkedInventories.withRoom(host, host.carried(), color));
        double range = host.configuration().range();
        // Drops the home inventory and anything beyond range (squared, e.g. range 16 allows 256);
        // when sorting, it also drops positions where no matching marked face yields one carried
        // item in a simulated extract.
        positions.removeIf(pos -> GolemInventoryViews.same(level, pos, host.homeInventory())
                || host.mob().m_20182_().m_82557_(Vec3.m_82512_(pos)) > range * range
                || sorting && colors.stream()
                        .flatMap(color -> host.markers().faces(pos, level.m_46472_().m_135782_(), color).stream())
                        .noneMatch(face -> !GolemItemTransfer.extract(
                                GolemInventoryViews.single(level, pos, face), host.carried(), 1, host.configuration(), false)
                                .m_41619_()));
        return positions;
    }
}
