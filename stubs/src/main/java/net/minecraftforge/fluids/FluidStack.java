// Stand-in for Forge's FluidStack (host): only the type; the golem work host names it.
package net.minecraftforge.fluids;

public class FluidStack {
}
