// Stand-in for Forge's IClientFluidTypeExtensions (host): how a fluid looks on the client; a fluid without its own client extension has no textures.
package net.minecraftforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};

    /** The fluid type's registered extension; none are registered here. */
    static IClientFluidTypeExtensions of(Fluid fluid) { return DEFAULT; }

    default ResourceLocation getStillTexture(FluidStack stack) { return null; }
}
