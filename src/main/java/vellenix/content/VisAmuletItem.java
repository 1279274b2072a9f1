/*
 * An item that keeps vis for each primal aspect in the stack's tag, read through WandVis, with one
 * capacity in centivis that applies to every primal.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;

/** A worn amulet that stores vis, in the wands' layout, up to its capacity of each primal. */
public class VisAmuletItem extends Item {
    /** Centivis of each primal the amulet holds at most. */
    private final int capacity;

    public VisAmuletItem(Item.Properties properties, int capacity) {
        super(properties);
        this.capacity = capacity;
    }

    /** Centivis of the aspect held by the amulet. */
    public int vis(ItemStack stack, Aspect aspect) { return WandVis.stored(stack.m_41783_(), aspect); }

    /**
     * Adds vis of a primal, whole vis with inVis, else centivis; stores it only with doit. Returns the
     * part that did not fit, in the same unit (a whole vis that fits only in part counts as not fitting).
     */
    public int addVis(ItemStack stack, Aspect aspect, int amount, boolean inVis, boolean doit) {
        // Zero or negative amounts and non-primal aspects store nothing. A positive non-primal
        // amount comes back whole as left over, and a negative one comes back as 0.
        if (amount <= 0 || !aspect.isPrimal()) return Math.max(0, amount);
        int unit = inVis ? 100 : 1;
        int stored = vis(stack, aspect);
        // Free space is rounded down to whole units. With capacity 5000 and 4950 stored, adding 2
        // vis fits 50 / 100 = 0, so 2 comes back; in centivis, 50 would fit.
        int fits = Math.min(amount, Math.max(0, capacity - stored) / unit);
        // With doit false this only measures, so the tag is left alone.
        if (fits > 0 && doit) stack.m_41784_().m_128405_(aspect.tag(), stored + fits * unit);
        return amount - fits;
    }
}
