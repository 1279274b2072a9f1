/*
 * Works out where a wand would place blocks, given the block and face that were hit. select reads
 * the wand's settings and picks one of three shapes, using a size limit scaled by enlarge rank and
 * strength. extend walks breadth-first across the hit face's plane and collects the space in front
 * of each matching block.
 */
package thaumcraft.api.wands.placement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class PlacementShapes {
	public static List<BlockPos> towardSelf(BlockPos origin, Direction face, Vec3 player, int limit) {
		Direction.Axis axis = face.m_122434_();
		// Takes the distance along the face's axis from the block's centre to the given point. For
		// example, with the up face, origin y 64 and point y 70, the distance is 5.5, the count is
		// 4, and the result is y 65 to 68. Under 2, the list is empty.
		double distance = Math.abs(axis.m_6150_(player.f_82479_, player.f_82480_, player.f_82481_) - axis.m_7863_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_()) - 0.5);
		int count = Math.max(0, (int) Math.min(limit, distance) - 1);
		List<BlockPos> result = new ArrayList<>(count);
		for (int i = 1; i <= count; i++) result.add(origin.m_5484_(face, i));
		return result;
	}

	public static List<BlockPos> single(BlockPos origin, Direction face) {
		return List.of(origin.m_121945_(face));
	}

	/**
	 * A block spreads to its neighbours only if it matches and the space in front passes
	 * placeable. The walk stops once limit positions are collected.
	 */
	public static List<BlockPos> extend(Level level, BlockPos origin, Direction face, ExtendFilter filter, ExtendLock lock, int limit, Predicate<BlockPos> placeable) {
		List<BlockPos> result = new ArrayList<>();
		if (!level.m_46805_(origin)) return result;
		BlockState base = level.m_8055_(origin);
		Set<BlockPos> visited = new HashSet<>();
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		visited.add(origin);
		pending.add(origin);
		while (!pending.isEmpty() && result.size() < limit) {
			BlockPos current = pending.remove();
			BlockPos target = current.m_121945_(face);
			if (!level.m_46805_(current) || !level.m_46805_(target) || !placeable.test(target)) continue;
			BlockState state = level.m_8055_(current);
			boolean match = switch (filter) {
			// An identity comparison is enough here because block states are shared instances.
			case SAME_STATE -> state == base;
			case SAME_BLOCK -> state.m_60713_(base.m_60734_());
			case ANY_SOLID -> state.m_60783_(level, current, face);
			};
			if (!match) continue;
			result.add(target);
			for (Direction direction : Direction.values()) {
				// Never steps along the face's axis, so the walk stays in the plane of the hit
				// face.
				if (direction.m_122434_() == face.m_122434_()) continue;
				// Locks apply only to side faces; on top or bottom faces the walk covers the whole
				// plane. Horizontal drops the up and down steps, and vertical keeps only them.
				if (face.m_122434_() != Direction.Axis.Y && lock == ExtendLock.HORIZONTAL && direction.m_122434_() == Direction.Axis.Y) continue;
				if (face.m_122434_() != Direction.Axis.Y && lock == ExtendLock.VERTICAL && direction.m_122434_() != Direction.Axis.Y) continue;
				BlockPos next = current.m_121945_(direction);
				// A block is marked as visited when it is queued, so it is tested at most once.
				if (visited.add(next)) pending.add(next);
			}
		}
		return result;
	}

	public static List<BlockPos> select(ItemStack wand, String key, Level level, BlockHitResult hit, Vec3 player, int enlarge, double strength, Predicate<BlockPos> placeable) {
		BlockPos origin = hit.m_82425_();
		Direction face = hit.m_82434_();
		// With rank clamped to 0..5, toward-self reaches 16 to 56 blocks and extend 9 to 54, each
		// multiplied by strength and truncated.
		int rank = Math.max(0, Math.min(5, enlarge));
		List list = switch (PlacementSettings.mode(wand, key)) {
		case TOWARD_SELF -> towardSelf(origin, face, player, (int) ((16 + 8 * rank) * strength));
		case SINGLE -> single(origin, face);
		case EXTEND -> extend(level, origin, face, PlacementSettings.filter(wand, key), PlacementSettings.lock(wand, key), (int) ((9 + 9 * rank) * strength), placeable);
		};
		return list;
	}
}
