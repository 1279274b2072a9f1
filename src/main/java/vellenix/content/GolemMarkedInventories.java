/*
 * Turns a golem's markers into inventory positions: positions lists marked blocks in the golem's
 * dimension that GolemInventoryViews says hold an inventory, and withRoom narrows those to ones
 * that would take part of a stack through a face marked in a given colour. Room is tested with a
 * simulated GolemItemTransfer.insert, so nothing moves.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/** The marked blocks of a golem that hold an inventory, in the order they were bound. */
public final class GolemMarkedInventories {
	private GolemMarkedInventories() {}

	/** Each inventory once, even when several faces or colours mark it; withinReach keeps only those the golem can work on from where it stands. */
	public static List<BlockPos> positions(GolemWorkHost host, boolean withinReach) {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return List.of();
		LinkedHashSet<BlockPos> positions = new LinkedHashSet<>();
		for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_()))
			if (GolemInventoryViews.exists(level, marker.pos()) && (!withinReach || GolemWorkRange.reaches(host, marker.pos())))
				positions.add(marker.pos());
		// Copied into a list so callers can index the positions in bound order.
		return new ArrayList<>(positions);
	}

	/**
	 * Inventories marked in the colour (-1: any marker) that would take at least part of the stack
	 * through one of the faces marked in that colour.
	 */
	public static Collection<BlockPos> withRoom(GolemWorkHost host, ItemStack stack, byte color) {
		// An empty stack has nothing to place, so no inventory qualifies.
		if (!(host.mob().m_9236_() instanceof ServerLevel level) || stack.m_41619_()) return List.of();
		ResourceLocation dimension = level.m_46472_().m_135782_();
		LinkedHashSet<BlockPos> result = new LinkedHashSet<>();
		// Reach is not checked here, so every marked inventory is considered; one face with room
		// is enough and the break skips the rest.
		for (BlockPos pos : positions(host, false))
			for (Direction face : host.markers().faces(pos, dimension, color))
				if (GolemItemTransfer.insert(GolemInventoryViews.single(level, pos, face), stack, false).m_41613_() < stack.m_41613_()) {
					result.add(pos);
					break;
				}
		return result;
	}
}
