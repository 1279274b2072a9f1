/*
 * Walks a golem back to its home, leaving arrival checks, path planning, path following and
 * teleporting to GolemHomeReturn. unreachableTicks counts ticks without a usable path, and when
 * GolemHomeReturn.shouldTeleport accepts that count an immediate re-plan is forced before falling
 * back to teleporting. nextPathCheckTick spaces failed re-plans 5 ticks apart. Both reset in
 * m_8056_ and m_8041_.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Path;

public class GolemReturnHomeGoal extends GolemMoveToGoal {
    /**
     * Reset whenever a path is found, a usable path is running or the golem has arrived.
     */
    private int unreachableTicks;

    private long nextPathCheckTick;

    public GolemReturnHomeGoal(GolemWorkHost host) {
        super(host);
    }

    @Override
    protected BlockPos destination() {
        return host.home();
    }

    @Override
    protected boolean arrived() {
        // Replaces the base distance test with GolemHomeReturn's own arrival rule.
        return GolemHomeReturn.arrivedAtReturnDestination(host);
    }

    @Override
    public void m_8056_() {
        unreachableTicks = 0;
        nextPathCheckTick = 0;
        super.m_8056_();
    }

    @Override
    protected void m_25624_() {
        Path path = GolemHomeReturn.planWalkHome(host);
        if (path != null) {
            unreachableTicks = 0;
            GolemHomeReturn.followPath(host, path);
        } else {
            // A failed plan halts navigation and delays the next attempt by 5 ticks.
            f_25598_.m_21573_().m_26573_();
            // retry after a short delay instead of every tick when pathfinding fails
            nextPathCheckTick = f_25598_.m_9236_().m_46467_() + 5;
        }
    }

    @Override
    public void m_8037_() {
        // The base m_8037_ is not called; only f_25601_ is kept counting and the host's speed
        // re-applied.
        ++f_25601_;
        f_25598_.m_21573_().m_26517_(host.navigationSpeed());

        if (arrived()) {
            unreachableTicks = 0;
            return;
        }

        var navigation = f_25598_.m_21573_();
        Path currentPath = navigation.m_26570_();
        // Any running path that passes m_77403_ counts as progress.
        boolean hasUsablePath = !navigation.m_26571_() && currentPath != null && currentPath.m_77403_();
        if (hasUsablePath) {
            unreachableTicks = 0;
            return;
        }

        long gameTime = f_25598_.m_9236_().m_46467_();
        unreachableTicks++;
        boolean teleport = GolemHomeReturn.shouldTeleport(f_25598_, unreachableTicks);
        // A due teleport forces a re-plan even before the 5-tick delay ends.
        if (gameTime >= nextPathCheckTick || teleport) {
            nextPathCheckTick = gameTime + 5;
            Path path = GolemHomeReturn.planWalkHome(host);
            if (path != null) {
                unreachableTicks = 0;
                GolemHomeReturn.followPath(host, path);
                return;
            }
            navigation.m_26573_();
        }
        // Teleporting is tried only after that re-plan found no path.
        if (teleport && GolemHomeReturn.teleportHome(host)) {
            unreachableTicks = 0;
        }
    }

    @Override
    public void m_8041_() {
        unreachableTicks = 0;
        nextPathCheckTick = 0;
        super.m_8041_();
    }
}
