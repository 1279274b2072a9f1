/*
 * Makes a worker mob break mature crops around its home. canUse, on work-delay ticks with idle
 * navigation, scans a square of radius ceil(range/4) from 3 below to 3 above home for mature
 * crops, and a GolemTaskRoute orders them using the standing cells from approaches. tick walks the
 * route, mining each target over a delay set by hardness and strength with crack overlay and
 * sounds, then harvesting it through GolemCropHarvest. A target whose block state differs from the
 * one recorded on selection is skipped.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import vellenix.config.TCConfig;

public class GolemHarvestGoal extends Goal {
	private final GolemWorkHost host;
	private final int radius;
	private final GolemTaskRoute route;
	private int ticks;
	private BlockPos target;
	private BlockState expected;
	/**
	 * Ticks left on the current break; -1 means none started, which canUse also requires.
	 */
	private int delay = -1;
	private int maxDelay = 1;
	/**
	 * Ticks between break sounds and crack updates.
	 */
	private int step = 1;

	public GolemHarvestGoal(GolemWorkHost host) {
		this.host = host;
		route = new GolemTaskRoute(host);
		// Range 10 gives ceil(2.5) = 3, a 7 by 7 square per layer.
		radius = (int) Math.ceil(host.configuration().range() / 4f);
		this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean isInterruptable() {
		return true;
	}

	private void select(BlockPos pos) {
		target = pos;
		// Snapshot compared each tick to detect that the crop changed.
		expected = host.mob().level().getBlockState(pos);
	}

	@Override
	public boolean canUse() {
		if (!host.workEnabled() || !(host.mob().level() instanceof ServerLevel level))
			return false;
		if (delay >= 0 || host.mob().tickCount % Math.max(1, host.workDelay()) != 0
				|| !host.mob().getNavigation().isDone())
			return false;
		BlockPos home = host.home();
		ArrayList<BlockPos> stops = new ArrayList<>();
		for (int x = -radius; x <= radius; x++)
			for (int z = -radius; z <= radius; z++)
				for (int y = -3; y <= 3; y++) {
					BlockPos pos = home.offset(x, y, z);
					if (level.isLoaded(pos) && GolemCropHarvest.mature(level, pos))
						stops.add(pos);
				}
		if (!route.plan(stops, 0, this::approaches))
			return false;
		select(route.target());
		return true;
	}

	private Set<BlockPos> approaches(BlockPos crop) {
		HashSet<BlockPos> positions = new HashSet<>();
		// Keeps cells whose bottom center lies within 2 plus golemInteractionBonus of the crop
		// center; with bonus 0, offset (1,0,0) gives 1.25 and is kept, while (1,-1,1) gives 4.25
		// and is dropped.
		double reach = 2 + TCConfig.SERVER.golemInteractionBonus.get();
		for (int y = -2; y <= 1; y++)
			for (int x = -1; x <= 1; x++)
				for (int z = -1; z <= 1; z++) {
					BlockPos feet = crop.offset(x, y, z);
					if (Vec3.atBottomCenterOf(feet).distanceToSqr(Vec3.atCenterOf(crop)) <= reach * reach)
						positions.add(feet);
				}
		return positions;
	}

	@Override
	public void start() {
		ticks = 20 * 60;
		route.start();
	}

	@Override
	public boolean canContinueToUse() {
		return host.workEnabled() && !route.empty() && ticks > 0;
	}

	private void next() {
		if (target != null)
			host.mob().level().destroyBlockProgress(host.mob().getId(), target, -1);
		delay = -1;
		route.advance();
		target = route.target();
		if (target != null)
			select(target);
		else if (route.returning())
			ticks = Math.max(ticks, 20 * 60);
	}

	@Override
	public void tick() {
		if (!(host.mob().level() instanceof ServerLevel level))
			return;
		ticks--;
		if (route.returning()) {
			route.tickReturn();
			return;
		}
		if (target == null)
			return;
		// Skipped when unloaded, changed, or no longer mature.
		if (!level.isLoaded(target) || !level.getBlockState(target).equals(expected)
				|| !GolemCropHarvest.mature(level, target)) {
			next();
			return;
		}
		host.mob().getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 30,
				30);
		if (!GolemWorkRange.reaches(host, target)) {
			// Out of reach: wait for navigation to settle, then give up on this target.
			if (host.mob().getNavigation().isDone())
				next();
			return;
		}
		if (delay < 0) {
			// Strength 2 and hardness 1 give max(10, 16·1) = 16 and step 16 / round(2.67) = 16 / 3
			// = 5, so effects fire at delay 15, 10 and 5.
			delay = maxDelay = (int) Math.max(10,
					(20 - host.configuration().strength() * 2) * expected.getDestroySpeed(level, target));
			step = delay / Math.round(delay / 6f);
		}
		if (delay <= 0)
			return;
		delay--;
		if (delay > 0 && delay % step == 0 && host.mob().getNavigation().isDone()) {
			host.action();
			SoundType sound = expected.getSoundType(level, target, host.mob());
			level.playSound(null, target, sound.getBreakSound(), SoundSource.BLOCKS,
					(sound.getVolume() + 0.7f) / 8f, sound.getPitch() * 0.5f);
			// Crack stage 0 to 9 from the share elapsed; at delay 10 of 16 it is (int)(9·0.375) =
			// 3.
			level.destroyBlockProgress(host.mob().getId(), target, (int) (9 * (1 - delay / (float) maxDelay)));
		}
		if (delay != 0)
			return;
		ticks = 20 * 60;
		GolemCropHarvest.harvest(host, target, expected);
		// Progress counts only when the harvest actually changed the block.
		if (!level.getBlockState(target).equals(expected))
			host.transport().progress();
		next();
	}

	@Override
	public void stop() {
		if (target != null)
			host.mob().level().destroyBlockProgress(host.mob().getId(), target, -1);
		// Reset so canUse can run again.
		delay = -1;
		route.clear();
		host.mob().getNavigation().stop();
	}
}
