package vellenix.content;

import net.minecraft.world.entity.ai.goal.GoalSelector;

/** Runs full goal selection on work-delay ticks, even when only running goals would be ticked. */
final class GolemGoalSelector extends GoalSelector {
	private final GolemWorkHost host;
	private boolean selectingOnLightTick;

	GolemGoalSelector(GolemWorkHost host) {
		super(() -> host.mob().level().getProfiler());
		this.host = host;
	}

	static boolean refreshDue(GolemWorkHost host) {
		return host.mob().tickCount % Math.max(1, host.workDelay()) == 0;
	}

	@Override
	public void tickRunningGoals(boolean tickAllRunning) {
		// On a light tick that is due for refresh, run full selection instead. super.tick() calls
		// back into this method, and the flag makes that nested call tick running goals as a light
		// tick.
		if (!tickAllRunning && refreshDue(host)) {
			selectingOnLightTick = true;
			try {
				super.tick();
			} finally {
				selectingOnLightTick = false;
			}
			return;
		}
		// While selecting on a light tick, running goals are still ticked as on a light tick
		super.tickRunningGoals(tickAllRunning && !selectingOnLightTick);
	}
}
