/*
 * Replaces a null fluid with the empty fluid before tooltip code uses it; any other fluid is
 * returned as given.
 */
package vellenix.compat;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * The fluid a bucket's tooltip may name. Some mods' buckets report no fluid; tooltip code that
 * builds a FluidStack from it would fail, so they read as the empty fluid.
 */
public final class BucketTooltipFluids {
    private BucketTooltipFluids() {}

    public static Fluid forTooltip(Fluid fluid) {
        return fluid == null ? Fluids.f_76191_ : fluid;
    }
}
