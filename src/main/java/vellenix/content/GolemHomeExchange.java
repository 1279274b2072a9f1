/*
 * Moves items between a golem and its home inventory when the golem is idle near home, on the
 * work-delay ticks GolemEntity gives it. tick picks the direction from the core, opens the home
 * inventory through homeFacing, and then either deposits the carried stack or takes a new one. A
 * sorter's take first checks, through its markers, that the item has somewhere to go.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/**
 * What a golem trades with its home inventory while it stands at home with nothing else to do:
 * gatherers and fillers put down what they brought, emptiers, sorters and users pick up what they
 * take out. GolemEntity runs it on work-delay ticks, after the goals.
 */
final class GolemHomeExchange {
	private GolemHomeExchange() {}

	static void tick(GolemWorkHost host) {
		GolemCoreType core = host.configuration().core();
		// Only the server trades, only with a core, and only when the golem is near home and idle.
		if (core == null || !host.nearHomeAndIdle() || !(host.mob().m_9236_() instanceof ServerLevel level)) return;
		// The golem stands on the homeFacing side of its inventory and reaches it through that face.
		IItemHandler home = GolemInventoryViews.single(level, host.homeInventory(), host.homeFacing());
		if (home == null) return;
		switch (core) {
			case GATHER, FILL -> deposit(host, home);
			case EMPTY, SORTING, USE -> take(host, level, home, core == GolemCoreType.SORTING);
			// Other cores never trade with home.
			default -> { }
		}
	}

	/** Whatever does not fit stays carried. */
	private static void deposit(GolemWorkHost host, IItemHandler home) {
		ItemStack carried = host.carried();
		if (carried.m_41619_()) return;
		ItemStack rest = GolemItemTransfer.insert(home, carried, true);
		// If nothing fit, the carried stack and the arms stay as they were.
		if (rest.m_41613_() == carried.m_41613_()) return;
		host.carried(rest);
		host.action();
	}

	/**
	 * The first kind in slot order the filters send out (without filters, any), as much as the
	 * golem carries. A sorter only takes a kind some marked inventory already holds and has room
	 * for, since it never puts items anywhere else.
	 */
	private static void take(GolemWorkHost host, ServerLevel level, IItemHandler home, boolean sorting) {
		// Only an empty-handed golem takes.
		if (!host.carried().m_41619_()) return;
		for (int slot = 0; slot < home.getSlots(); slot++) {
			ItemStack sample = home.getStackInSlot(slot);
			// An empty colour list means the filters refuse the kind.
			if (sample.m_41619_() || host.filters().matchingColors(sample, host.configuration()).isEmpty()
					|| sorting && !sortedSomewhere(host, level, sample)) continue;
			// Takes at most the golem's carry space, so a small carry space leaves the rest at
			// home.
			ItemStack taken = GolemItemTransfer.extract(home, sample, host.carrySpace(), host.configuration(), true);
			if (taken.m_41619_()) continue;
			host.carried(taken);
			host.action();
			// One kind per tick: the first that yields something ends the scan.
			return;
		}
	}

	private static boolean sortedSomewhere(GolemWorkHost host, ServerLevel level, ItemStack stack) {
		// Markers are looked up per dimension.
		ResourceLocation dimension = level.m_46472_().m_135782_();
		for (byte color : host.filters().matchingColors(stack, host.configuration()))
			for (BlockPos pos : GolemMarkedInventories.withRoom(host, stack, color)) {
				// Home itself is never a sorting target, so items are not taken only to be put
				// back.
				if (GolemInventoryViews.same(level, pos, host.homeInventory())) continue;
				for (Direction face : host.markers().faces(pos, dimension, color))
					if (!GolemItemTransfer.extract(GolemInventoryViews.single(level, pos, face), stack, 1, host.configuration(), false).m_41619_()) return true;
			}
		return false;
	}
}
