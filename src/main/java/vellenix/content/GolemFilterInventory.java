package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The golem's filter samples: what it fetches, gathers or sorts, and how many of each. */
public class GolemFilterInventory {
	private final List<ItemStack> samples = new ArrayList<>();

	public boolean isEmpty() {
		return samples.stream().allMatch(ItemStack::m_41619_);
	}

	public int size() {
		return samples.size();
	}

	public ItemStack sample(int index) {
		return samples.get(index);
	}

	/**
	 * How many of the stack's kind the filters ask for. Precise filters ask for the summed counts
	 * of the matching samples; otherwise any matching sample asks for a full stack. 0 means the
	 * filters do not take the item.
	 */
	public int amountNeeded(ItemStack stack, boolean precise) {
		int total = 0;
		for (ItemStack sample : samples) {
			if (sample.m_41619_() || !ItemStack.m_150942_(sample, stack)) continue;
			if (!precise) return stack.m_41741_();
			total += sample.m_41613_();
		}
		return total;
	}
}
