/*
 * Adapts the native AspectAmounts to the classic API: add and getAmount pass the unwrapped aspect
 * through, and getAspects wraps the native aspects anew on each call. A list built from a stack
 * holds a copy of the resolved amounts, so editing the list leaves the resolved result alone.
 */
package thaumcraft.api.aspects;

import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;

/** The classic API list of aspect amounts, kept as native amounts in the order they were added. */
public class AspectList {
    private final AspectAmounts amounts;

    public AspectList() { this(new AspectAmounts()); }

    /** The stack's aspects as the server resolves them; empty for a stack with none. */
    public AspectList(ItemStack stack) { this(ItemStackAspects.resolve(stack).map(AspectAmounts::copy).orElseGet(AspectAmounts::new)); }

    /**
     * Keeps the amounts it is given without copying, so callers hand in a fresh or copied
     * instance.
     */
    private AspectList(AspectAmounts amounts) { this.amounts = amounts; }

    /** Adds to what the aspect already has. */
    public AspectList add(Aspect aspect, int amount) {
        amounts.add(aspect.unwrap(), amount);
        return this;
    }

    public int getAmount(Aspect aspect) { return amounts.amount(aspect.unwrap()); }

    public Aspect[] getAspects() { return amounts.aspects().stream().map(Aspect::wrap).toArray(Aspect[]::new); }

    /**
     * Gives the copy its own AspectAmounts, so the two lists change independently.
     */
    public AspectList copy() { return new AspectList(amounts.copy()); }

    /** The native amounts themselves, not a copy. */
    public AspectAmounts unwrap() { return amounts; }
}
