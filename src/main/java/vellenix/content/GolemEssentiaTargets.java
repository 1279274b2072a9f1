/*
 * Picks the deposit spot for carried essentia within range of home. Markers whose colour passes
 * the filter contribute reservoirs, transports and storages that accept the essentia directly.
 * Marked jars seed a flood fill over adjacent jars, and the network's jars are then added by rank.
 * The candidate closest to home wins, with void jars pushed back by the squared range.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.IEssentiaStorage;

/**
 * Finds where to deposit carried essentia: marked reservoirs, transports and storages, plus the best-ranked jars of the
 * networks connected to marked jars; void jars count as farther away.
 */
public class GolemEssentiaTargets {
	private GolemEssentiaTargets() {}

	private static String key(BlockPos pos) {
		return pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
	}

	/**
	 * Measured to the home point; callers compare it against the range squared.
	 */
	private static double distance(GolemWorkHost host, BlockPos pos) {
		return Vec3.m_82512_(pos).m_82557_(Vec3.m_82528_(host.home()));
	}

	public static BlockPos find(GolemWorkHost host) {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)
				|| host.essentia() == null || host.essentiaAmount() <= 0)
			return null;
		ArrayList<BlockPos> roots = new ArrayList<>();
		ArrayList<BlockPos> marked = new ArrayList<>();
		float range = host.configuration().range();
		float squaredRange = range * range;
		for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
			if (!GolemEssentiaFilters.matches(host, host.essentia(), marker.color())) continue;
			BlockPos pos = marker.pos();
			if (!level.m_46805_(pos) || distance(host, pos) > squaredRange) continue;
			BlockEntity block = level.m_7702_(pos);
			if (block instanceof EssentiaJarBlockEntity) roots.add(pos);
			else if (block instanceof EssentiaReservoirBlockEntity reservoir && accepts(host, reservoir, reservoir.facing()))
				marked.add(pos);
			else if (block instanceof EssentiaTransport transport && accepts(host, transport, marker.face()))
				marked.add(pos);
			else if (!(block instanceof EssentiaTransport)) {
				IEssentiaStorage storage = GolemEssentiaAccess.at(level, pos, marker.face(), true);
				if (storage != null && storage.insert(host.essentia(), 1, true) > 0) marked.add(pos);
			}
		}
		// A position is denied only if some marker there fails the filter and none passes, because
		// the second loop removes every position that a passing marker holds.
		HashMap<Long, EssentiaJarBlockEntity> network = new HashMap<>();
		HashSet<Long> denied = new HashSet<>();
		for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_()))
			if (!GolemEssentiaFilters.matches(host, host.essentia(), marker.color())) denied.add(marker.pos().m_121878_());
		for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_()))
			if (GolemEssentiaFilters.matches(host, host.essentia(), marker.color())) denied.remove(marker.pos().m_121878_());
		for (BlockPos root : roots) {
			// Depth-first walk over the six neighbours. Denied, visited, out-of-range, unloaded or
			// non-jar positions stop it, so each network jar is recorded once.
			ArrayDeque<BlockPos> stack = new ArrayDeque<>();
			stack.push(root);
			while (!stack.isEmpty()) {
				BlockPos pos = stack.pop();
				long packed = pos.m_121878_();
				if (denied.contains(packed) || network.containsKey(packed) || distance(host, pos) > squaredRange)
					continue;
				if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar)) continue;
				network.put(packed, jar);
				for (int side = 5; side >= 0; --side) stack.push(pos.m_121945_(Direction.m_122376_(side)));
			}
		}
		// Adds the lowest rank that has any jar. When direct targets already exist, the loop stops
		// after rank 0, so only rank-0 jars join them.
		for (int rank = 0; rank < 7; ++rank) {
			for (EssentiaJarBlockEntity jar : network.values())
				if (tier(host, jar) == rank) marked.add(jar.m_58899_());
			if (!marked.isEmpty()) break;
		}
		BlockPos best = null;
		double score = Double.MAX_VALUE;
		for (BlockPos pos : marked) {
			double value = distance(host, pos);
			// With range 16 the penalty is 256, so a void jar at squared distance 25 scores 281
			// and loses to an ordinary jar at 100.
			if (level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar && jar.voidJar()) value += squaredRange;
			if (value < score) {
				score = value;
				best = pos;
			}
		}
		return best;
	}

	/**
	 * The face must take input, any suction type must equal the carried aspect, and a storage must
	 * accept a simulated one-unit insert.
	 */
	public static boolean accepts(GolemWorkHost host, EssentiaTransport transport, Direction chosenFace) {
		return transport.canInput(chosenFace)
				&& (transport.suctionType(chosenFace) == null || transport.suctionType(chosenFace).equals(host.essentia()))
				&& (!(transport instanceof IEssentiaStorage storage) || storage.insert(host.essentia(), 1, true) > 0);
	}

	/**
	 * Filtered jars rank 0 to 2, ahead of unfiltered ones at 3 to 6. Within each group, partly
	 * filled same-aspect jars come first, then empty ones, then void jars. A result of -1 excludes
	 * the jar.
	 */
	private static int tier(GolemWorkHost host, EssentiaJarBlockEntity jar) {
		if (!jar.accepts(host.essentia())) return -1;
		boolean sameFilled = host.essentia().equals(jar.aspect());
		boolean empty = jar.aspect() == null || jar.amount() == 0;
		if (jar.filter() != null) {
			if (sameFilled && jar.amount() > 0 && jar.amount() < jar.capacity()) return 0;
			if (empty) return 1;
			if (sameFilled && jar.amount() >= jar.capacity() && jar.voidJar()) return 2;
		} else {
			if (sameFilled && jar.amount() > 0 && jar.amount() < jar.capacity()) return 3;
			if (empty && !jar.voidJar()) return 4;
			if (sameFilled && jar.voidJar()) return 5;
			if (empty && jar.voidJar()) return 6;
		}
		return -1;
	}
}
