/*
 * Spreads per-position block actions for each player over server ticks so they don't all run at
 * once. enqueue keeps one job per player and kind in a per-level map and replaces any earlier job
 * of that kind. tick then works through the jobs in map order, handling at most 64 positions per
 * level per tick, and moves unfinished jobs to the back. A job is dropped when its owner can't be
 * found or fails the checks in tick, when the owner logs out, or when its level unloads.
 */
package thaumcraft.api.wands.placement;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class PlacementQueue {
	@FunctionalInterface
	public interface BlockAction {
		boolean execute(ServerPlayer player, ServerLevel level, BlockPos pos);
	}

	private record Key(UUID owner, ResourceLocation kind) {
	}

	private record Job(ArrayDeque<BlockPos> remaining, int rate, BlockAction action) {
	}

	/**
	 * Weak keys let an unloaded level be collected. The linked maps keep the turn order that tick
	 * relies on.
	 */
	private static final Map<ServerLevel, LinkedHashMap<Key, Job>> LEVELS = new WeakHashMap<>();

	public static void clear(ServerPlayer player, ResourceLocation kind) {
		LinkedHashMap<Key, Job> jobs = LEVELS.get(player.m_284548_());
		if (jobs != null) jobs.remove(new Key(player.m_20148_(), kind));
	}

	/**
	 * The old job is cleared even if no new one is stored. Positions are de-duplicated and capped
	 * at min(maxQueued, 16384), and a negative cap means none are kept. The rate is clamped to
	 * 1..64.
	 */
	public static void enqueue(ServerPlayer player, ResourceLocation kind, List<BlockPos> positions, int blocksPerTick, int maxQueued, BlockAction action) {
		clear(player, kind);
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		positions.stream().distinct().limit(Math.max(0, Math.min(16384, maxQueued))).map(BlockPos::m_7949_).forEach(queue::add);
		if (!queue.isEmpty()) {
			LEVELS.computeIfAbsent(player.m_284548_(), level -> new LinkedHashMap<>()).put(new Key(player.m_20148_(), kind), new Job(queue, Math.max(1, Math.min(64, blocksPerTick)), action));
		}
	}

	@SubscribeEvent
	public static void tick(TickEvent.LevelTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
		LinkedHashMap<Key, Job> jobs = LEVELS.get(level);
		if (jobs == null) return;
		// One budget covers every job in this level, so a single tick handles no more than 64
		// positions here.
		int budget = 64;
		// Counts positions per owner across all of that owner's jobs. For example, if the owner
		// has already used 7 this tick and the next job has rate 10, that job gets a quota of 3.
		HashMap<UUID, Integer> used = new HashMap<>();
		for (Key key : List.copyOf(jobs.keySet())) {
			Job job = jobs.get(key);
			if (job == null) continue;
			ServerPlayer player = level.m_7654_().m_6846_().m_11259_(key.owner);
			if (player == null || !player.m_6084_() || player.m_5833_() || player.m_9236_() != level) {
				jobs.remove(key);
				continue;
			}
			int quota = Math.min(budget, job.rate - used.getOrDefault(key.owner, 0));
			// The identity check stops the loop if an action cleared or replaced this job.
			for (int i = 0; i < quota && jobs.get(key) == job && !job.remaining.isEmpty(); i++) {
				BlockPos pos = job.remaining.remove();
				budget--;
				used.merge(key.owner, 1, Integer::sum);
				// A position that fails these level checks is skipped but still uses up budget and
				// quota.
				if (level.m_46805_(pos) && level.m_6857_().m_61937_(pos) && !level.m_151570_(pos)) {
					job.action.execute(player, level, pos);
				}
			}
			// Re-insert unfinished jobs at the end so other players get their turn
			if (jobs.remove(key, job) && !job.remaining.isEmpty()) jobs.put(key, job);
			if (budget == 0) break;
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Removes the player's jobs of every kind in every level.
		for (LinkedHashMap<Key, Job> jobs : LEVELS.values()) jobs.keySet().removeIf(key -> key.owner.equals(event.getEntity().m_20148_()));
	}

	@SubscribeEvent
	public static void unload(LevelEvent.Unload event) {
		if (event.getLevel() instanceof ServerLevel level) LEVELS.remove(level);
	}
}
