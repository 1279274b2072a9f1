// Stand-in for Minecraft's BucketItem (host): a bucket, empty or full of one fluid; Forge's form takes the fluid lazily.
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Supplier<? extends Fluid> fluid;

    public BucketItem(Supplier<? extends Fluid> fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /** Forge: the fluid inside; the empty fluid for an empty bucket. */
    public Fluid getFluid() { return fluid.get(); }
}
