/*
 * Hands a pumping golem one source block of a fluid body at a time, starting from a marked block.
 * next() drops the whole queue whenever the marked block or the fluid changes. It then drains
 * queued positions, and only when the queue runs dry does it run a fresh breadth-first scan.
 * Because scan pushes each source it finds to the front, sources come out in reverse order of
 * discovery, farthest by walk first. Every position is rechecked on the way out, so blocks that
 * were drained or changed meanwhile are skipped.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.material.Fluid;

/**
 * The source blocks a liquid golem with the pump upgrade drains through one marked block. They are
 * handed out deepest first, so the blocks joining the rest to the marked one go last and the body
 * stays connected while it empties.
 */
final class GolemPumpQueue {
	/** Bounds one scan of a large body such as a sea. */
	private static final int MAX_SCAN = 4096;

	/**
	 * Filled only by scan and emptied only by poll; the front holds the most recently found
	 * source.
	 */
	private final ArrayDeque<BlockPos> sources = new ArrayDeque<>();
	private BlockPos origin;
	private Fluid fluid;

	/** Null once no source of the fluid within range of the marked block is connected to it. */
	BlockPos next(ServerLevel level, BlockPos marked, Fluid fluid, float range) {
		// The fluid is compared by identity; either change makes every queued position stale.
		if (!marked.equals(origin) || fluid != this.fluid) {
			sources.clear();
			origin = marked.m_7949_();
			this.fluid = fluid;
		}
		BlockPos next = poll(level);
		if (next != null) return next;
		// Rescanning happens only once the queue is empty, so one scan serves many calls; if the
		// rescan also finds nothing, null tells the golem the body is gone.
		scan(level, range);
		return poll(level);
	}

	/** Skips queued blocks that stopped being sources since the scan. */
	private BlockPos poll(ServerLevel level) {
		while (!sources.isEmpty()) {
			BlockPos pos = sources.pollFirst();
			if (GolemLiquidSources.source(level, pos, fluid)) return pos;
		}
		return null;
	}

	/** A breadth-first walk through the body from the marked block; each source found goes in front of those found before it. */
	private void scan(ServerLevel level, float range) {
		Set<BlockPos> seen = new HashSet<>();
		ArrayDeque<BlockPos> open = new ArrayDeque<>();
		// When the marked block itself is not part of the body, nothing is queued and next returns
		// null.
		if (!GolemLiquidSources.connected(level, origin, fluid)) return;
		open.add(origin);
		seen.add(origin);
		// The cap counts positions seen, not sources found, so in a sea the scan stops after 4096
		// positions, and the next scan starts again from the origin.
		while (!open.isEmpty() && seen.size() < MAX_SCAN) {
			BlockPos pos = open.poll();
			if (GolemLiquidSources.source(level, pos, fluid)) sources.addFirst(pos);
			for (Direction direction : Direction.values()) {
				BlockPos side = pos.m_121945_(direction);
				// Squared distance is compared with range squared; for example, range 8 admits
				// neighbours up to 64 away in squared distance.
				if (seen.contains(side) || side.m_123331_(origin) > range * range || !GolemLiquidSources.connected(level, side, fluid)) continue;
				seen.add(side);
				open.add(side);
			}
		}
	}
}
