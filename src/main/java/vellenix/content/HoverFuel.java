/*
 * Reads and writes the essentia jar stored as the "jar" compound in a hover harness's tag and
 * spends its energy aspect as hover fuel. jar and setJar convert between that compound and an item
 * stack, and fuel reads the stored energy. expend and consumeUnit lower it by one unit and write
 * the jar back. HoverFlight counts charge in memory and calls consumeUnit, while expend keeps the
 * counter in the harness tag itself.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

/** Fuel stored in the jar of a hover harness. */
public class HoverFuel {
    private HoverFuel() {
    }

    public static ItemStack jar(ItemStack harness) {
        // The stack is parsed fresh from the tag on each call, so changes to it reach the harness
        // only through setJar.
        return harness.hasTag() ? ItemStack.of(harness.getTag().getCompound("jar")) : ItemStack.EMPTY;
    }

    public static void setJar(ItemStack harness, ItemStack jar) {
        // An empty jar is stored as an empty compound, so the "jar" key stays present and checks
        // for it still pass, while fuel reads 0.
        harness.getOrCreateTag().put("jar", jar.isEmpty() ? new CompoundTag() : jar.save(new CompoundTag()));
    }

    public static int jarFuel(ItemStack jar) {
        // Only the energy aspect counts, and any other item gives 0.
        if (jar.getItem() instanceof EssentiaJarItem container) {
            return (short) container.storedAspects(jar).amount(TCAspects.get(LegacyAspect.ENERGY));
        }
        return 0;
    }

    public static int fuel(ItemStack harness) {
        return jarFuel(jar(harness));
    }

    public static boolean accepts(ItemStack stack) {
        return jarFuel(stack) > 0;
    }

    /** Movement inertia: 0.7 base, 0.075 per haste level, 0.21 more with a girdle, capped at 1.0. */
    public static float inertia(int hasteAmplifier, boolean girdle) {
        // hasteAmplifier 2 with a girdle gives 0.7 + 0.15 + 0.21 = 1.06, capped to 1.0.
        return Math.min(1.0F, 0.7F + 0.075F * hasteAmplifier + (girdle ? 0.21F : 0));
    }

    /** Counts one tick of charge on the harness tag and uses one unit of fuel once the charge is full. */
    public static boolean expend(ItemStack harness, boolean girdle) {
        if (!harness.hasTag() || !harness.getTag().contains("jar")) {
            return false;
        }
        CompoundTag tag = harness.getTag();
        if (!tag.contains("charge")) {
            tag.putShort("charge", (short) 0);
        }
        ItemStack jar = jar(harness);
        int fuel = jarFuel(jar);
        if (fuel <= 0) {
            return false;
        }
        short charge = tag.getShort("charge");
        // Without a girdle the charge climbs from 0 to 360 over 360 calls and the 361st uses a
        // unit; with a girdle the bound is 288.
        if (charge < 360F * (girdle ? 0.8F : 1F)) {
            tag.putShort("charge", (short) (charge + 1));
            return true;
        }
        tag.putShort("charge", (short) 0);
        // The jar's aspects are set to a fresh amount holding only the remaining energy, or
        // nothing once the last unit is gone.
        AspectAmounts stored = new AspectAmounts();
        if (--fuel > 0) {
            stored.add(TCAspects.get(LegacyAspect.ENERGY), fuel);
        }
        ((EssentiaJarItem) jar.getItem()).setStoredAspects(jar, stored);
        setJar(harness, jar);
        // False when this call used the last unit, so hover stops at once.
        return fuel > 0;
    }

    /** Resets the charge and uses one unit of fuel from the jar. */
    static boolean consumeUnit(ItemStack harness) {
        if (!harness.hasTag() || !harness.getTag().contains("jar")) {
            return false;
        }
        ItemStack jar = jar(harness);
        int fuel = jarFuel(jar);
        if (fuel <= 0) {
            return false;
        }
        // The tag's charge is reset here as well; HoverFlight has already reset its in-memory
        // counter before calling.
        harness.getTag().putShort("charge", (short) 0);
        AspectAmounts stored = new AspectAmounts();
        if (--fuel > 0) {
            stored.add(TCAspects.get(LegacyAspect.ENERGY), fuel);
        }
        ((EssentiaJarItem) jar.getItem()).setStoredAspects(jar, stored);
        setJar(harness, jar);
        return fuel > 0;
    }
}
