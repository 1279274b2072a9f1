/*
 * Base for golem goals that walk to a block chosen by the subclass through destination(), built on
 * MoveToBlockGoal with the host's mob and navigation speed. m_25626_ copies the destination into
 * f_25602_ and refuses to start when the golem has already arrived, and the path is re-planned
 * once navigation finishes.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.level.LevelReader;

import vellenix.config.TCConfig;

public abstract class GolemMoveToGoal extends MoveToBlockGoal {
    protected final GolemWorkHost host;

    protected GolemMoveToGoal(GolemWorkHost host) {
        super(host.mob(), host.navigationSpeed(), 0);
        this.host = host;
    }

    protected abstract BlockPos destination();

    /**
     * Distance test against m_8052_, which is 1.5 plus the configured interaction bonus.
     */
    protected boolean arrived() {
        return f_25602_.m_203195_(f_25598_.m_20182_(), m_8052_());
    }

    @Override
    public double m_8052_() {
        return 1.5 + TCConfig.SERVER.golemInteractionBonus.get();
    }

    @Override
    protected BlockPos m_6669_() {
        return f_25602_;
    }

    @Override
    protected boolean m_25626_() {
        var destination = destination();
        // A null destination or one failing m_46805_ gives no target.
        if (destination == null || !f_25598_.m_9236_().m_46805_(destination)) {
            return false;
        }
        f_25602_ = destination.m_7949_();
        // An already reached destination does not start the goal.
        return !arrived();
    }

    @Override
    protected boolean m_6465_(LevelReader level, BlockPos position) {
        return level.m_46805_(position);
    }

    @Override
    public boolean m_8036_() {
        // refreshDue is checked before the destination is looked up at all.
        return host.workEnabled()
                && GolemGoalSelector.refreshDue(host)
                && m_25626_();
    }

    @Override
    public boolean m_8045_() {
        return host.workEnabled() && !arrived() && super.m_8045_();
    }

    @Override
    protected void m_25624_() {
        f_25598_.m_21573_().m_26536_(
                f_25598_.m_21573_().m_7864_(f_25602_, 0),
                host.navigationSpeed()
        );
    }

    /** Re-plans the path once navigation is done and a recalculation is due, and keeps the
     *  golem's navigation speed. */
    @Override
    public void m_8037_() {
        super.m_8037_();
        if (f_25598_.m_21573_().m_26571_() && m_8064_()) {
            m_25624_();
        }
        // Re-applied every tick, so speed changes take effect mid-walk.
        f_25598_.m_21573_().m_26517_(host.navigationSpeed());
    }

    @Override
    public void m_8041_() {
        // Unlike the base goal, this only calls m_26573_ on the navigation.
        f_25598_.m_21573_().m_26573_();
    }
}
