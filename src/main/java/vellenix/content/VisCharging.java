/*
 * Moves vis into chargeable items, which are casting wands that are not virtual conduits, and vis
 * amulets. For each primal aspect, charge first simulates how much the item will take, up to 5,
 * then asks the source for that much and stores only what the source actually gives. receive hides
 * the difference between the two item APIs by always returning the amount accepted.
 */
package vellenix.content;

import java.util.function.ToIntBiFunction;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public final class VisCharging {
    public static boolean accepts(ItemStack stack) {
        return stack.m_41720_() instanceof CastingWandItem wand && !wand.isVirtualConduit(stack)
                || stack.m_41720_() instanceof VisAmuletItem;
    }

    private static int receive(ItemStack stack, Aspect aspect, int amount, boolean simulate) {
        if (stack.m_41720_() instanceof CastingWandItem wand) return wand.receiveVis(stack, aspect, amount, simulate);
        // addVis's return is taken as the part not stored, so subtracting it gives the accepted
        // amount.
        if (stack.m_41720_() instanceof VisAmuletItem amulet) return amount - amulet.addVis(stack, aspect, amount, false, !simulate);
        return 0;
    }

    public static boolean needsCharge(ItemStack stack) {
        // Simulates one unit per primal, so any room for any primal counts as needing charge.
        return accepts(stack) && TCAspects.catalog().primals().stream().anyMatch(a -> receive(stack, a, 1, true) > 0);
    }

    public static boolean charge(ItemStack stack, VisRelayBlockEntity source) {
        // Uses the relay's consumeVis as the source.
        return charge(stack, source::consumeVis);
    }

    public static boolean charge(ItemStack stack, ToIntBiFunction<Aspect, Integer> source) {
        boolean changed = false;
        for (Aspect aspect : TCAspects.catalog().primals()) {
            // Example: a wand with room for 3 ignis asks for 3. If the source yields 2, only those
            // 2 are stored.
            int request = receive(stack, aspect, 5, true);
            if (request <= 0) continue;
            int amount = source.applyAsInt(aspect, request);
            if (amount > 0) {
                receive(stack, aspect, amount, false);
                changed = true;
            }
        }
        return changed;
    }

    private VisCharging() {}
}
