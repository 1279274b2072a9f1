/*
 * Runs as a golem AI goal that plans a trip over tree bases, walks to each, fells it log by log
 * and moves on until the route runs out or the budget does. canUse scans a box around home for
 * logs with no log beneath, hands them to GolemTaskRoute with an approach set per base, and start
 * begins the route. tick then either follows the return home, waits while walking, gathers the
 * tree once in reach, or times the current break with crack stages and sound. target, logs and
 * delay carry the work between ticks, and stop clears them so the next plan starts clean.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import vellenix.config.TCConfig;

/**
 * Fells trees near home. A tree is found by its base, the lowest log of a trunk, which the golem
 * must be able to walk to and come home from; standing there it fells every log joined to the
 * trunk, top first, one log per break.
 */
public class GolemLumberGoal extends Goal {
	/** The same shared fake player the other golem goals act as. */
	private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)), "FakeThaumcraftGolem");
	/** Bounds one tree, so a log house joined to the trunk is not taken down whole. */
	private static final int MAX_LOGS = 256;

	private final GolemWorkHost host;
	private final int radius;
	private final GolemTaskRoute route;
	/**
	 * Logs still to break at the current base, highest first; filled once the golem reaches it.
	 */
	private final ArrayDeque<BlockPos> logs = new ArrayDeque<>();
	/**
	 * Ticks left before continueToUse gives up; refilled to 1200 at start, after each finished
	 * break and when the route turns home.
	 */
	private int ticks;
	private BlockPos target;
	/**
	 * Ticks until the current log breaks; -1 means no break is under way, which canUse and tick
	 * both rely on.
	 */
	private int delay = -1;
	/**
	 * The current break's full length, kept as the divisor for the crack stage.
	 */
	private int maxDelay = 1;

	public GolemLumberGoal(GolemWorkHost host) {
		this.host = host;
		route = new GolemTaskRoute(host);
		// The harvest goal's scan: a quarter of the range around home, three blocks up and down.
		radius = (int) Math.ceil(host.configuration().range() / 4f);
		m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	private static boolean log(BlockState state) {
		return state.m_204336_(BlockTags.f_13106_);
	}

	@Override
	public boolean m_8036_() {
		if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level)) return false;
		// A felling in progress (delay 0 or above) or a golem still walking blocks replanning.
		if (delay >= 0 || !GolemGoalSelector.refreshDue(host) || !host.mob().m_21573_().m_26571_()) return false;
		BlockPos home = host.home();
		List<BlockPos> bases = new ArrayList<>();
		// Scans x and z from -radius to radius and y from -3 to 3; a base is a log with no log
		// below, so each column contributes only its lowest log. Example: range 16 gives radius 4,
		// a 9 by 9 by 7 box.
		for (int x = -radius; x <= radius; x++)
			for (int z = -radius; z <= radius; z++)
				for (int y = -3; y <= 3; y++) {
					BlockPos pos = home.m_7918_(x, y, z);
					if (level.m_46805_(pos) && log(level.m_8055_(pos)) && !log(level.m_8055_(pos.m_7495_()))) bases.add(pos);
				}
		// When the route finds no base it can plan for, the goal does not start.
		if (!route.plan(bases, 0, this::approaches)) return false;
		select(route.target());
		return true;
	}

	/** Feet cells beside and below the base, whose bottom centre is within reach of the base's centre. */
	private Set<BlockPos> approaches(BlockPos base) {
		Set<BlockPos> positions = new HashSet<>();
		double reach = 2 + TCConfig.SERVER.golemInteractionBonus.get();
		for (int y = -2; y <= 1; y++)
			for (int x = -1; x <= 1; x++)
				for (int z = -1; z <= 1; z++) {
					BlockPos feet = base.m_7918_(x, y, z);
					if (!feet.equals(base) && Vec3.m_82539_(feet).m_82557_(Vec3.m_82512_(base)) <= reach * reach) positions.add(feet);
				}
		return positions;
	}

	private void select(BlockPos base) {
		target = base;
		logs.clear();
		delay = -1;
	}

	@Override
	public void m_8056_() {
		// A one-minute budget for reaching the first base.
		ticks = 20 * 60;
		route.start();
	}

	@Override
	public boolean m_8045_() {
		// Runs on only while work stays enabled, stops remain on the route and the budget is above
		// zero.
		return host.workEnabled() && !route.empty() && ticks > 0;
	}

	private void next() {
		// Clears the crack overlay on the old base (stage -1) so no cracked texture is left
		// behind.
		if (target != null) host.mob().m_9236_().m_6801_(host.mob().m_19879_(), target, -1);
		route.advance();
		select(route.target());
		// When no base is left and the route heads home, the budget is raised to at least a minute
		// so the walk back is not cut short.
		if (target == null && route.returning()) ticks = Math.max(ticks, 20 * 60);
	}

	/**
	 * The logs joined to the base through any of the 26 neighbours, highest first, so the trunk
	 * is taken from the top down and the base goes last.
	 */
	private void gatherTree(ServerLevel level) {
		// Breadth-first search from the base through all 26 neighbours, stopping once MAX_LOGS
		// logs are found. Unloaded cells and non-logs are marked seen but never expanded.
		Set<BlockPos> seen = new HashSet<>();
		ArrayDeque<BlockPos> open = new ArrayDeque<>();
		open.add(target);
		seen.add(target);
		List<BlockPos> found = new ArrayList<>();
		while (!open.isEmpty() && found.size() < MAX_LOGS) {
			BlockPos pos = open.poll();
			found.add(pos);
			for (int x = -1; x <= 1; x++)
				for (int y = -1; y <= 1; y++)
					for (int z = -1; z <= 1; z++) {
						BlockPos side = pos.m_7918_(x, y, z);
						// The height test keeps the search from following logs below the base;
						// seen.add runs before the log test, so each cell is checked at most once.
						if (side.m_123342_() >= target.m_123342_() && level.m_46805_(side) && seen.add(side) && log(level.m_8055_(side))) open.add(side);
					}
		}
		// Since nothing below the base is accepted, the descending sort puts the base last; logs
		// of equal height keep discovery order.
		found.sort(Comparator.comparingInt(BlockPos::m_123342_).reversed());
		logs.addAll(found);
	}

	@Override
	public void m_8037_() {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return;
		// The budget falls every tick, walking included, so a golem stuck short of a tree ends the
		// goal.
		ticks--;
		if (route.returning()) {
			route.tickReturn();
			return;
		}
		if (target == null) return;
		// The tree is gone (felled by someone else, or never more than the base): move on.
		if (!level.m_46805_(target) || logs.isEmpty() && !log(level.m_8055_(target))) {
			next();
			return;
		}
		host.mob().m_21563_().m_24950_(target.m_123341_() + 0.5, target.m_123342_() + 0.5, target.m_123343_() + 0.5, 30, 30);
		// Out of reach: wait while still walking, and skip once navigation ends short.
		if (!GolemWorkRange.reaches(host, target)) {
			if (host.mob().m_21573_().m_26571_()) next();
			return;
		}
		// The tree is gathered once, on the first tick in reach; later ticks reuse the queue.
		if (logs.isEmpty()) gatherTree(level);
		while (!logs.isEmpty() && !log(level.m_8055_(logs.peek()))) logs.poll();
		if (logs.isEmpty()) {
			next();
			return;
		}
		BlockPos log = logs.peek();
		BlockState state = level.m_8055_(log);
		// A new break is timed only when none is under way. Example: strength 2 and destroy speed
		// 2 give (20 - 4) * 2 = 32 ticks; speed 0.5 gives 8, raised to 10.
		if (delay < 0) {
			// As the harvest goal times a break: at least 10 ticks, less with strength.
			delay = maxDelay = (int) Math.max(10, (20 - host.configuration().strength() * 2) * state.getDestroySpeed(level, log));
		}
		delay--;
		if (delay > 0) {
			// Every fifth tick the golem swings, plays the block's break sound quietly at lower
			// pitch and advances the crack stage. Example: maxDelay 32, delay 20 gives stage (int)
			// (9 * 12 / 32) = 3.
			if (delay % 5 == 0) {
				host.action();
				SoundType sound = state.getSoundType(level, log, host.mob());
				level.m_5594_(null, log, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 0.7f) / 8f, sound.getPitch() * 0.5f);
				level.m_6801_(host.mob().m_19879_(), log, (int) (9 * (1 - delay / (float) maxDelay)));
			}
			return;
		}
		// Resetting delay lets the next log be timed on its own, and the budget refills after each
		// finished break.
		delay = -1;
		ticks = 20 * 60;
		level.m_6801_(host.mob().m_19879_(), log, -1);
		// The break is done as a shared fake player placed at the golem, which the level checks
		// before destroying the block with drops.
		FakePlayer player = FakePlayerFactory.get(level, PROFILE);
		player.m_146884_(host.mob().m_20182_());
		if (level.m_7966_(player, log) && level.m_46953_(log, true, player)) {
			// Progress and the swing count only when the block really broke.
			host.transport().progress();
			host.action();
		}
		// The log leaves the queue even when the break failed, so a log that cannot be broken
		// never stalls the goal.
		logs.poll();
	}

	@Override
	public void m_8041_() {
		// Removes the crack, queued logs, route and path, and delay -1 lets canUse plan again.
		if (target != null) host.mob().m_9236_().m_6801_(host.mob().m_19879_(), target, -1);
		delay = -1;
		logs.clear();
		route.clear();
		host.mob().m_21573_().m_26573_();
	}
}
