/*
 * Turns a focus's base vis costs into what a cast actually charges, multiplying each cost by the
 * running cast's overcharge and rounding up.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

/** The vis a cast asks for, once the running cast's spell context is taken into account. */
public final class SpellParameters {
	private SpellParameters() {}

	/**
	 * The focus's costs scaled by the overcharge of the cast active on this wand and rounded up to
	 * a whole centivis, in the focus's order; the costs are unchanged when no cast runs on this
	 * exact stack. For example 25 at overcharge 1.5 gives 38.
	 */
	public static Map<Aspect, Integer> costs(ItemStack wand, Map<Aspect, Integer> focusCosts) {
		double overcharge = WandCasting.current(wand) == null ? 1 : SpellContext.current().overcharge();
		LinkedHashMap<Aspect, Integer> costs = new LinkedHashMap<>();
		// Each product is rounded up and capped at Integer.MAX_VALUE before the cast to int. So 7
		// at overcharge 1.2 charges 9, and a huge product stops at the maximum instead of
		// wrapping.
		focusCosts.forEach((aspect, cost) -> costs.put(aspect, (int) Math.min(Integer.MAX_VALUE, Math.ceil(cost * overcharge))));
		return costs;
	}
}
