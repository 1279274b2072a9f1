// Stand-in for Forge's FluidUtil (host): what fluid an item holds; here a bucket's full bucket of its fluid.
package net.minecraftforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;

public final class FluidUtil {
    private FluidUtil() {}

    /** Empty for an item holding no fluid, such as an empty bucket. */
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        // Only a bucket's fluid is found here, where Forge asks any item's fluid handler
        // capability.
        if (!container.m_41619_() && container.m_41720_() instanceof BucketItem bucket && bucket.getFluid() != null && bucket.getFluid() != Fluids.f_76191_)
            return Optional.of(new FluidStack(bucket.getFluid(), 1000));
        return Optional.empty();
    }
}
