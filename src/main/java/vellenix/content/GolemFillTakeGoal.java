/*
 * Takes one stack into the golem's empty hands from the marked source container chosen by
 * GolemFillTravelGoal.source. The readiness check records the container and a marked face that
 * yields something in a simulated take. The start step performs the take, clears the watched
 * sample and keeps the container open for five ticks. The container is closed again when the goal
 * stops.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class GolemFillTakeGoal extends Goal {
	private final GolemWorkHost host;
	private BlockPos selected;
	private BlockPos opened;
	private Direction side;
	private int chestTicks;

	public GolemFillTakeGoal(GolemWorkHost host) {
		this.host = host;
		m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
	}

	@Override
	public boolean m_183429_() {
		return true;
	}

	private ItemStack extract(ServerLevel level, BlockPos pos, Direction face, boolean execute) {
		IItemHandler inventory = GolemInventoryViews.single(level, pos, face);
		// Without filters this takes the first stack, up to carry space. Otherwise it takes the
		// watched item: it fills carry space when toggle 0 is on and is otherwise capped at the
		// watched count, so a watched count of 16 with space 64 asks for 16.
		if (host.filters().isEmpty()) return GolemItemTransfer.first(inventory, host.carrySpace(), execute);
		int amount = host.configuration().toggle(0) ? host.carrySpace() : Math.min(host.watched().m_41613_(), host.carrySpace());
		return GolemItemTransfer.extract(inventory, host.watched(), amount, host.configuration(), execute);
	}

	@Override
	public boolean m_8036_() {
		selected = null;
		// Runs only every workDelay ticks, and Math.max keeps a delay of 0 from dividing by zero.
		if (!host.workEnabled() || !(host.mob().m_9236_() instanceof ServerLevel level)
				|| !host.carried().m_41619_() || host.mob().f_19797_ % Math.max(1, host.workDelay()) != 0)
			return false;
		BlockPos pos = GolemFillTravelGoal.source(host);
		if (pos == null || !GolemWorkRange.reaches(host, pos)) return false;
		List<Byte> colors = host.filters().isEmpty() ? List.of((byte) -1)
				: host.filters().matchingColors(host.watched(), host.configuration());
		for (byte color : colors) for (Direction face : host.markers().faces(pos, level.m_46472_().m_135782_(), color))
			if (!extract(level, pos, face, false).m_41619_()) {
				selected = pos;
				side = face;
				return true;
			}
		return false;
	}

	@Override
	public void m_8056_() {
		// Reset before any early return, so the continue check fails at once when nothing was
		// taken.
		chestTicks = 0;
		if (!(host.mob().m_9236_() instanceof ServerLevel level) || selected == null
				|| !host.carried().m_41619_() || !GolemWorkRange.reaches(host, selected, 4.0)) return;
		ItemStack taken = extract(level, selected, side, true);
		if (taken.m_41619_()) return;
		host.mob().m_21573_().m_26573_();
		host.carried(taken);
		host.watched(ItemStack.f_41583_);
		host.configuration().transferredAt(selected);
		opened = selected;
		host.openInventory(opened);
		chestTicks = 5;
	}

	@Override
	public boolean m_8045_() {
		return host.workEnabled() && chestTicks > 0;
	}

	@Override
	public void m_8037_() {
		--chestTicks;
	}

	@Override
	public void m_8041_() {
		if (opened != null) {
			host.closeInventory(opened);
			opened = null;
		}
	}
}
