/*
 * Moves items between golems and block inventories through item handlers. at looks up a handler on
 * a face, extract and first pull items of one kind by scanning slots in order, and insert pushes a
 * stack in two passes. Every move takes an exec flag; with it false the handler calls run as
 * simulations, so a caller can ask what would move before committing. Taking is capped at one
 * stack of the chosen kind, and insertion works on a copy.
 */
package vellenix.content;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/** The item moves golems make, through the item handlers blocks expose. */
public final class GolemItemTransfer {
	private GolemItemTransfer() {}

	/** The item handler the block entity offers on that face (null: unsided), or null for none. */
	public static IItemHandler at(ServerLevel level, BlockPos pos, Direction face) {
		BlockEntity entity = level.m_7702_(pos);
		return entity == null ? null : entity.getCapability(ForgeCapabilities.ITEM_HANDLER, face).resolve().orElse(null);
	}

	/**
	 * Takes up to amount of one kind from the inventory: the first slot matching the sample under
	 * the configuration decides the kind, and later slots add only stacks of exactly that kind.
	 * Without exec nothing changes and the result says what would be taken. A null inventory
	 * gives nothing.
	 */
	public static ItemStack extract(IItemHandler inventory, ItemStack sample, int amount, GolemConfiguration configuration, boolean exec) {
		// A null inventory yields the empty stack rather than failing, so callers can pass a
		// lookup result straight in.
		if (inventory == null) return ItemStack.f_41583_;
		return take(inventory, amount, exec, stack -> GolemItemMatching.matches(stack, sample, configuration));
	}

	/** As extract, with the first extractable stack of any kind deciding the kind. */
	public static ItemStack first(IItemHandler inventory, int amount, boolean exec) {
		if (inventory == null) return ItemStack.f_41583_;
		return take(inventory, amount, exec, stack -> true);
	}

	/**
	 * Walks slots upward until amount is reached; the first slot that passes wanted fixes the
	 * kind. Example: amount 20, slot 0 holds 8 planks, slot 1 holds 16: slot 0 gives 8, slot 1
	 * gets limit min(20, 64) - 8 = 12, and 20 planks come back.
	 */
	private static ItemStack take(IItemHandler inventory, int amount, boolean exec, Predicate<ItemStack> wanted) {
		ItemStack taken = ItemStack.f_41583_;
		for (int slot = 0; slot < inventory.getSlots() && taken.m_41613_() < amount; slot++) {
			ItemStack present = inventory.getStackInSlot(slot);
			// Empty slots are always skipped; the predicate is asked only while nothing is taken,
			// and after that a slot must hold the same item with the same tags.
			if (present.m_41619_() || (taken.m_41619_() ? !wanted.test(present) : !ItemStack.m_150942_(taken, present))) continue;
			// One carried stack: never more than the kind's stack size.
			int limit = Math.min(amount, present.m_41741_()) - taken.m_41613_();
			// Reaching one full stack ends the scan even when amount is larger: amount 100 of a
			// 64-stack item stops at 64.
			if (limit <= 0) break;
			// A handler may hand over less than limit, so the scan carries on through later slots
			// for the rest.
			ItemStack got = inventory.extractItem(slot, limit, !exec);
			if (got.m_41619_()) continue;
			// The first result is copied so later count increases never alter the stack the
			// handler returned.
			if (taken.m_41619_()) taken = got.m_41777_();
			else taken.m_41764_(taken.m_41613_() + got.m_41613_());
		}
		return taken;
	}

	/**
	 * Puts the stack in, topping up stacks of the same kind before filling empty slots, and
	 * returns what did not fit; the given stack is never changed. A null inventory takes nothing.
	 */
	public static ItemStack insert(IItemHandler inventory, ItemStack stack, boolean exec) {
		// The early exit also returns a copy, so the caller's stack is never the one handed back;
		// a null inventory reports the whole stack as left over.
		if (inventory == null || stack.m_41619_()) return stack.m_41777_();
		ItemStack rest = stack.m_41777_();
		for (int pass = 0; pass < 2 && !rest.m_41619_(); pass++)
			for (int slot = 0; slot < inventory.getSlots() && !rest.m_41619_(); slot++) {
				// Pass 0 only tops up stacks already there, pass 1 only uses empty slots.
				if (inventory.getStackInSlot(slot).m_41619_() != (pass == 1)) continue;
				// Each remainder feeds the next slot. Example: 40 cobblestone, slot 2 holds 50
				// with a 64 limit, slot 5 empty: pass 0 puts 14 in slot 2, pass 1 puts 26 in slot
				// 5, and empty is returned.
				rest = inventory.insertItem(slot, rest, !exec);
			}
		return rest;
	}

	/** Into the inventory at the position, seen through the face as the golem goals see it. */
	public static ItemStack insert(ServerLevel level, BlockPos pos, Direction face, ItemStack stack, boolean exec) {
		// A null view from GolemInventoryViews.single makes the whole stack come back as left
		// over.
		return insert(GolemInventoryViews.single(level, pos, face), stack, exec);
	}
}
