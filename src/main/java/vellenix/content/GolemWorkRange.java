/*
 * Decides whether a golem can work on a block by comparing the squared distance from the golem's
 * position to the block centre with the reach squared.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;

import vellenix.config.TCConfig;

/** Whether a golem stands close enough to a block to work on it. */
public final class GolemWorkRange {
	private GolemWorkRange() {}

	/** The default reach is the one GolemHomeReturn checks stances with: 2 plus the configured bonus. */
	public static boolean reaches(GolemWorkHost host, BlockPos pos) {
		// With a configured bonus of 1 the reach is 3, so the block centre must lie within 9 in
		// squared distance.
		return reaches(host, pos, 2.0 + TCConfig.SERVER.golemInteractionBonus.get());
	}

	/** Measured from the golem's feet to the block centre, as the stance check does. */
	public static boolean reaches(GolemWorkHost host, BlockPos pos, double reach) {
		return pos.m_203193_(host.mob().m_20182_()) <= reach * reach;
	}
}
