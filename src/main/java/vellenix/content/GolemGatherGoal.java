/*
 * Makes a worker mob pick up dropped item entities around its home, then walk back once it can
 * carry no more. canUse scans a box around home for item entities within the configured range that
 * pass the host's filters and match what is already carried. It sorts them by distance and hands
 * them to a GolemTaskRoute to plan, and the first planned item fixes the one item type gathered
 * for the rest of the run. tick walks each leg, repathing toward items on a work-delay throttle
 * and collecting everything in reach, then advances to the next item or starts the route's return.
 * A 1200-tick budget, refreshed on pickups and returns, ends runs that stall.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GolemGatherGoal extends Goal {
	private final GolemWorkHost host;
	private final GolemTaskRoute route;
	/**
	 * Count-1 template of the item type this run gathers; while empty, eligible accepts any type.
	 */
	private ItemStack selected = ItemStack.EMPTY;
	/**
	 * Cell the current navigation is aimed at; null forces a repath on the next tick.
	 */
	private BlockPos trackedCell;
	/**
	 * Game time before which tick builds no new path.
	 */
	private long nextRepath;
	/**
	 * Remaining tick budget; canContinueToUse stops the goal once it reaches zero.
	 */
	private int ticks;

	public GolemGatherGoal(GolemWorkHost host) {
		this.host = host;
		route = new GolemTaskRoute(host);
		setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean isInterruptable() {
		return true;
	}

	private boolean eligible(ItemEntity item) {
		ItemStack stack = item.getItem();
		// Items still under pickup delay are skipped; with filters set, the stack must have a
		// positive amountNeeded (given whether upgrades(5) is positive), and once selected is set
		// only the same item with the same tags passes.
		return item.isAlive() && !item.hasPickUpDelay() && !stack.isEmpty()
				&& (host.filters().isEmpty() || host.filters().amountNeeded(stack, host.configuration().upgrades(5) > 0) > 0)
				&& (selected.isEmpty() || ItemStack.isSameItemSameTags(selected, stack));
	}

	private boolean inWorkArea(ItemEntity item) {
		double range = host.configuration().range();
		// An item that moves to another level, or outside the sphere of radius range around home's
		// center, stops counting.
		return item.level() == host.mob().level() && item.position().distanceToSqr(Vec3.atCenterOf(host.home())) <= range * range;
	}

	static boolean withinPickupReach(GolemWorkHost host, ItemEntity item) {
		// Pickup needs the mob within 1 block of the item (squared distance at most 1) and a clear
		// line of sight.
		return host.mob().distanceToSqr(item) <= 1 && host.mob().getSensing().hasLineOfSight(item);
	}

	@Override
	public boolean canUse() {
		// Polls only on ticks that are multiples of workDelay (at least 1); with workDelay 5 it
		// scans at tickCount 0, 5, 10 and so on.
		if (!host.workEnabled() || host.carrySpace() <= 0 || host.mob().tickCount % Math.max(1, host.workDelay()) != 0)
			return false;
		// Seeding selected with the carried stack makes eligible reject other types during the
		// scan, so a part-full mob keeps gathering what it holds.
		selected = host.carried();
		BlockPos home = host.home();
		Vec3 center = Vec3.atCenterOf(home);
		double range = host.configuration().range();
		// The box is a cube around home; the filter below trims it to the sphere.
		AABB area = new AABB(home).inflate(range);
		List<ItemEntity> candidates = host.mob().level().getEntitiesOfClass(ItemEntity.class, area,
				item -> eligible(item) && item.position().distanceToSqr(center) <= range * range);
		candidates.sort(Comparator.comparingDouble(host.mob()::distanceToSqr));
		if (candidates.isEmpty() || !route.planItems(candidates))
			return false;
		selected = route.current().item().getItem().copyWithCount(1);
		return true;
	}

	@Override
	public boolean canContinueToUse() {
		// While returning, the goal runs on whatever it carries; otherwise it stops once full or
		// if the carried stack became a different type.
		if (!host.workEnabled() || ticks <= 0 || route.empty())
			return false;
		if (route.returning())
			return true;
		ItemStack carried = host.carried();
		return host.carrySpace() > 0 && (carried.isEmpty() || ItemStack.isSameItemSameTags(selected, carried));
	}

	@Override
	public void start() {
		ticks = 20 * 60;
		route.start();
		trackLeg();
	}

	@Override
	public void stop() {
		route.clear();
		host.mob().getNavigation().stop();
		// Cleared so the next canUse starts again from the carried stack.
		selected = ItemStack.EMPTY;
	}

	private void advance() {
		// Skips planned items that are gone or out of the area; if that reaches the return leg,
		// the budget is raised to at least 1200 ticks for the walk home.
		route.advanceItems(item -> eligible(item) && inWorkArea(item));
		if (route.returning())
			ticks = Math.max(ticks, 20 * 60);
		trackLeg();
	}

	private void trackLeg() {
		GolemTaskRoute.Leg leg = route.current();
		if (leg == null || leg.returning()) {
			trackedCell = null;
			return;
		}
		trackedCell = leg.destination();
		// Zero lets tick build a path on its first call for this leg.
		nextRepath = 0;
		// The planned path does not start near the golem, so drop it and repath from here
		if (leg.path().getNodeCount() > 0 && !leg.path().getNode(0).asBlockPos().closerToCenterThan(host.mob().position(), 2)) {
			trackedCell = null;
			host.mob().getNavigation().stop();
		}
	}

	@Override
	public void tick() {
		ticks--;
		if (route.returning()) {
			route.tickReturn();
			return;
		}
		GolemTaskRoute.Leg leg = route.current();
		if (leg == null)
			return;
		ItemEntity item = leg.item();
		// The target was taken, despawned, or drifted away, so move on.
		if (!eligible(item) || !inWorkArea(item)) {
			advance();
			return;
		}
		PathfinderMob mob = host.mob();
		mob.getLookControl().setLookAt(item, 30, 30);
		// Collecting may take several stacks at once; when the mob is then full it switches to the
		// return leg, otherwise it goes to the next planned item.
		if (withinPickupReach(host, item)) {
			collectNearby();
			if (host.carrySpace() <= 0) {
				route.beginReturn();
				if (route.returning())
					ticks = Math.max(ticks, 20 * 60);
				trackLeg();
			} else {
				advance();
			}
			return;
		}
		PathNavigation nav = mob.getNavigation();
		BlockPos cell = item.blockPosition();
		// Navigation finished on the item's own column with the item within 1.5 blocks and
		// visible, so the move control steers straight at its exact position.
		if (cell.equals(trackedCell) && nav.isDone() && mob.getBlockX() == cell.getX()
				&& mob.getBlockZ() == cell.getZ() && mob.distanceToSqr(item) <= 2.25
				&& mob.getSensing().hasLineOfSight(item)) {
			mob.getMoveControl().setWantedPosition(item.getX(), item.getY(), item.getZ(), host.navigationSpeed());
			return;
		}
		long now = mob.level().getGameTime();
		// No repath before nextRepath, nor while a path to the item's current cell is still
		// running; a changed cell or finished navigation triggers one.
		if (now < nextRepath || cell.equals(trackedCell) && !nav.isDone())
			return;
		nextRepath = now + Math.max(1, host.workDelay());
		trackedCell = cell;
		nav.stop();
		Path livePath = nav.createPath(item, 0);
		// The item is dropped for the next one when no complete path exists or the route says the
		// path's end cannot get back home.
		if (livePath == null || !livePath.canReach() || livePath.getNodeCount() == 0
				|| !route.canReturnHome(livePath.getEndNode().asBlockPos()) || !nav.moveTo(livePath, host.navigationSpeed())) {
			advance();
		}
	}

	private void collectNearby() {
		PathfinderMob mob = host.mob();
		// Takes any eligible stack in reach around the mob's bounds, not only the route's target.
		for (ItemEntity item : mob.level().getEntitiesOfClass(ItemEntity.class, mob.getBoundingBox().inflate(1), this::eligible)) {
			if (!inWorkArea(item) || !withinPickupReach(host, item))
				continue;
			ItemStack carried = host.carried();
			// Bounded by the ground count, free carry space and room left in the carried stack;
			// carrying 60 of a 64-stack with space 10 and 8 on the ground gives min(8, min(10, 4))
			// = 4.
			int amount = Math.min(item.getItem().getCount(),
					Math.min(host.carrySpace(), item.getItem().getMaxStackSize() - carried.getCount()));
			// No room is left, so the scan ends.
			if (amount <= 0)
				break;
			ItemStack picked = item.getItem().copyWithCount(amount);
			// The leftover is taken from a copy, and the ground entity is then discarded or given
			// that leftover.
			ItemStack remaining = item.getItem().copy();
			remaining.shrink(amount);
			mob.take(item, amount);
			if (remaining.isEmpty())
				item.discard();
			else
				item.setItem(remaining);
			if (carried.isEmpty())
				carried = picked;
			else
				carried.grow(amount);
			host.carried(carried);
			host.transport().progress();
			// Each pickup resets the budget to 1200 ticks.
			ticks = 20 * 60;
			mob.level().playSound(null, mob.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.NEUTRAL, 0.2f, 1);
		}
	}
}
