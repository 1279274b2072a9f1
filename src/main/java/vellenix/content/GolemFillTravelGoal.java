/*
 * Moves the golem toward the marked container it should fill its hands from. source scans marked
 * containers in range, except the home one, for one that offers a wanted item through a marked
 * face. It stores the chosen item as the watched sample that GolemFillTakeGoal later extracts.
 */
package vellenix.content;

import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public class GolemFillTravelGoal extends GolemMoveToGoal {
	public GolemFillTravelGoal(GolemWorkHost host) {
		super(host);
	}

	@Override
	protected boolean arrived() {
		return GolemWorkRange.reaches(host, f_25602_);
	}

	@Override
	protected BlockPos destination() {
		return source(host);
	}

	static BlockPos source(GolemWorkHost host) {
		if (!host.carried().m_41619_() || !(host.mob().m_9236_() instanceof ServerLevel level)) return null;
		LinkedHashMap<BlockPos, ItemStack> candidates = new LinkedHashMap<>();
		List<BlockPos> containers = GolemMarkedInventories.positions(host, false);
		// An empty stack stands for any item when no filters are set, and null missing items means
		// there is no source.
		List<ItemStack> watched = host.filters().isEmpty() ? List.of(ItemStack.f_41583_) : host.missingItems();
		if (watched == null) return null;
		for (BlockPos pos : containers) if (pos.m_203195_(host.mob().m_20182_(), host.configuration().range())
				&& !GolemInventoryViews.same(level, pos, host.homeInventory()))
			for (ItemStack sample : watched) {
				List<Byte> colors = sample.m_41619_() ? List.of((byte) -1)
						: host.filters().matchingColors(sample, host.configuration());
				boolean ordinary = colors.stream().flatMap(color -> host.markers()
						.faces(pos, level.m_46472_().m_135782_(), color).stream())
						.map(face -> GolemInventoryViews.single(level, pos, face))
						.anyMatch(inventory -> !(sample.m_41619_()
								? GolemItemTransfer.first(inventory, host.carrySpace(), false)
								: GolemItemTransfer.extract(inventory, sample, sample.m_41613_(),
										host.configuration(), false)).m_41619_());
				// Only the first sample a container offers is kept for it.
				if (ordinary) {
					candidates.put(pos, sample);
					break;
				}
			}
		BlockPos selected = host.configuration().chooseContainer(host, candidates.keySet());
		// Once past the early checks, source rewrites watched, either to a copy of the chosen
		// container's sample or to empty.
		host.watched(selected == null ? ItemStack.f_41583_ : candidates.get(selected).m_41777_());
		return selected;
	}
}
