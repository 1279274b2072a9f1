/*
 * Compares each filter sample's required amount with what the home inventory holds, seen through
 * the face the golem uses, and reports the difference. Counting sums every slot holding the same
 * item with the same tags, and upgrade 5 is passed to amountNeeded as the precise flag. Callers
 * read null as nothing to fetch.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/** What a filtered golem still has to bring home: the home inventory's shortfall per filter sample. */
final class GolemMissingItems {
	private GolemMissingItems() {}

	/**
	 * Each short sample as a copy sized to its shortfall, in filter order and once per kind. Null
	 * when nothing is missing, and when there is no home inventory to fill.
	 */
	static List<ItemStack> calculate(GolemWorkHost host) {
		if (!(host.mob().m_9236_() instanceof ServerLevel level)) return null;
		// The golem stands on the homeFacing side of its inventory and reaches it through that face.
		IItemHandler home = GolemInventoryViews.single(level, host.homeInventory(), host.homeFacing());
		if (home == null) return null;
		boolean precise = host.configuration().upgrades(5) > 0;
		List<ItemStack> missing = new ArrayList<>();
		for (int i = 0; i < host.filters().size(); i++) {
			ItemStack sample = host.filters().sample(i);
			// Empty samples and later samples of a kind already listed are skipped, so the first
			// sample of each kind decides its entry.
			if (sample.m_41619_() || missing.stream().anyMatch(stack -> ItemStack.m_150942_(stack, sample))) continue;
			int shortfall = host.filters().amountNeeded(sample, precise) - count(home, sample);
			// Example: 32 needed and 20 at home give a copy of the sample sized 12; 32 or more at
			// home add nothing.
			if (shortfall > 0) missing.add(sample.m_255036_(shortfall));
		}
		return missing.isEmpty() ? null : missing;
	}

	private static int count(IItemHandler inventory, ItemStack sample) {
		int count = 0;
		for (int slot = 0; slot < inventory.getSlots(); slot++) {
			ItemStack stack = inventory.getStackInSlot(slot);
			// Only exact item and tag matches add to the count, so differently tagged stacks of
			// the same item do not cover the need.
			if (ItemStack.m_150942_(stack, sample)) count += stack.m_41613_();
		}
		return count;
	}
}
