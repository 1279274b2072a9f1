/*
 * A goal that throws the carried stack toward a matching marker that has no inventory, when no
 * marked container has room. m_8036_ and m_8045_ both re-run target(), so the goal lasts only
 * while a drop spot is still found and the 200-tick counter runs; the throw happens once, in
 * m_8056_.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class GolemEmptyDropGoal extends Goal {

    private final GolemWorkHost host;

    /**
     * Set to 200 on start; m_8045_ ends the goal when it reaches 0.
     */
    private int ticks;

    public GolemEmptyDropGoal(GolemWorkHost host) {
        this.host = host;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    // A matching marker without an inventory, used only when no marked container has room.
    private BlockPos target() {
        // Requires work enabled, server side, a non-empty carried stack and the navigation's
        // m_26571_ check to hold.
        if (!this.host.workEnabled() || !(this.host.mob().m_9236_() instanceof ServerLevel level)
                || this.host.carried().m_41619_() || !this.host.mob().m_21573_().m_26571_())
            return null;
        // Marked containers with room take priority, so this goal runs only when containers()
        // finds none.
        if (!GolemEmptyTravelGoal.containers(this.host, level, false).isEmpty())
            return null;
        for (var color : this.host.filters().matchingColors(this.host.carried(), this.host.configuration())) {
            for (var marker : this.host.markers().inDimension(level.m_46472_().m_135782_())) {
                // Colour -1 matches any marker; the marker must have no inventory, be reached with
                // 4.0, and not be the home inventory.
                if ((color == -1 || marker.color() == color) && !GolemInventoryViews.exists(level, marker.pos())
                        && GolemWorkRange.reaches(this.host, marker.pos(), 4.0) && !marker.pos().equals(this.host.homeInventory()))
                    return marker.pos();
            }
        }
        return null;
    }

    @Override
    public boolean m_8036_() {
        return this.target() != null;
    }

    @Override
    public void m_8056_() {
        this.ticks = 200;
        var chest = this.target();
        if (chest == null || !(this.host.mob().m_9236_() instanceof ServerLevel level))
            return;
        var mob = this.host.mob();
        // Spawns at the mob's mid-height with a copy of the carried stack.
        var entity = new ItemEntity(level, mob.m_20185_(), mob.m_20186_() + mob.m_20206_() / 2.0F, mob.m_20189_(), this.host.carried().m_41777_());
        // Each axis of velocity is the offset / 3, and y gets 0.1 extra. A marker 3
        // blocks east at the same height gives an x speed of 1.0.
        entity.m_20334_((chest.m_123341_() + 0.5 - mob.m_20185_()) / 3.0, 0.1 + (chest.m_123342_() + 0.5 - entity.m_20186_()) / 3.0, (chest.m_123343_() + 0.5 - mob.m_20189_()) / 3.0);
        entity.m_32010_(10);
        // The carried stack is cleared only if the level accepted the entity, so a failed spawn
        // loses nothing.
        if (level.m_7967_(entity)) {
            this.host.carried(ItemStack.f_41583_);
            this.host.action();
        }
    }

    @Override
    public boolean m_8045_() {
        // After a drop the carried stack is empty, target() returns null, and the goal ends at the
        // next check.
        return this.ticks > 0 && this.m_8036_();
    }

    @Override
    public void m_8037_() {
        this.ticks--;
    }
}
