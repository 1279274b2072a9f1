/*
 * A goal that inserts the carried stack into a marked inventory face. m_8036_ picks the
 * destination and side by simulating inserts; m_8056_ does the real insert, opens the inventory
 * for 5 ticks, and m_8041_ closes it. With sorting, every marked inventory is tried, and only
 * those already holding the carried item qualify; otherwise only the container chosen by the
 * configuration is tried.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

public class GolemEmptyPlaceGoal extends Goal {

    private final GolemWorkHost host;
    private final boolean sorting;
    private BlockPos destination;
    /**
     * Inventory opened at start, kept so that m_8041_ closes the same one.
     */
    private BlockPos opened;
    private Direction side;
    /**
     * Ticks to keep the inventory open; stays 0 when nothing was inserted, which ends the goal at
     * once.
     */
    private int chestTicks;

    public GolemEmptyPlaceGoal(GolemWorkHost host) {
        this(host, false);
    }

    public GolemEmptyPlaceGoal(GolemWorkHost host, boolean sorting) {
        this.host = host;
        this.sorting = sorting;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_8036_() {
        // Reset so that a failed check never leaves an old destination for m_8056_.
        this.destination = null;
        if (!this.host.workEnabled() || !(this.host.mob().m_9236_() instanceof ServerLevel level)
                || this.host.carried().m_41619_()
                || this.host.mob().f_19797_ % Math.max(1, this.host.workDelay()) != 0)
            return false;
        List<BlockPos> positions = GolemMarkedInventories.positions(this.host, true);
        if (!this.sorting) {
            var chosen = this.host.configuration()
                    .chooseContainer(this.host, GolemEmptyTravelGoal.containers(this.host, level, false));
            // Reach is checked here with the two-argument form; m_8056_ repeats the check with 4.0
            // and does nothing if that fails.
            if (chosen == null || !GolemWorkRange.reaches(this.host, chosen))
                return false;
            positions = List.of(chosen);
        }
        for (var pos : positions) {
            // The home inventory is skipped, compared through GolemInventoryViews.same rather than
            // by position.
            if (GolemInventoryViews.same(level, pos, this.host.homeInventory()))
                continue;
            for (var color : this.host.filters().matchingColors(this.host.carried(), this.host.configuration())) {
                for (var face : this.host.markers().faces(pos, level.m_46472_().m_135782_(), color)) {
                    var inventory = GolemInventoryViews.single(level, pos, face);
                    // When sorting, only deliver to inventories that already hold this item.
                    if (this.sorting && GolemItemTransfer
                            .extract(inventory, this.host.carried(), 1, this.host.configuration(), false).m_41619_())
                        continue;
                    // Simulated insert; the face qualifies if at least one item fits, e.g. 64
                    // carried and 60 returned.
                    if (GolemItemTransfer.insert(inventory, this.host.carried(), false)
                            .m_41613_() < this.host.carried().m_41613_()) {
                        this.destination = pos;
                        this.side = face;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void m_8056_() {
        this.chestTicks = 0;
        // Reach is checked again with 4.0, since the mob may have moved after m_8036_.
        if (!(this.host.mob().m_9236_() instanceof ServerLevel level) || this.destination == null
                || !GolemWorkRange.reaches(this.host, this.destination, 4.0))
            return;
        this.host.mob().m_21573_().m_26573_();
        // Real insert into the chosen face; rest holds what did not fit.
        var rest = GolemItemTransfer.insert(level, this.destination, this.side, this.host.carried(), true);
        if (rest.m_41613_() < this.host.carried().m_41613_()) {
            // Only the non-sorting mode, where the configuration chose the container, reports the
            // transfer back to it.
            if (!this.sorting)
                this.host.configuration().transferredAt(this.destination);
            // Any leftover stays carried; the stack is empty when everything fit.
            this.host.carried(rest);
            this.opened = this.destination;
            this.host.openInventory(this.opened);
            this.chestTicks = 5;
        }
    }

    @Override
    public boolean m_8045_() {
        // Ends early when work is disabled; m_8041_ still closes the inventory.
        return this.host.workEnabled() && this.chestTicks > 0;
    }

    @Override
    public void m_8037_() {
        this.chestTicks--;
    }

    @Override
    public void m_8041_() {
        if (this.opened != null) {
            this.host.closeInventory(this.opened);
            this.opened = null;
        }
    }
}
