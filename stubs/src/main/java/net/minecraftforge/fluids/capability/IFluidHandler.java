// Stand-in for Forge's IFluidHandler (host): tanks fluid is filled into and drained from.
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction { EXECUTE, SIMULATE }

    int getTanks();

    /** What the tank holds; not to be changed by the caller. */
    FluidStack getFluidInTank(int tank);

    /** How much of the stack goes (or, simulated, would go) in. */
    int fill(FluidStack resource, FluidAction action);

    /** Up to the stack's amount of that fluid: what comes (or would come) out. */
    FluidStack drain(FluidStack resource, FluidAction action);
}
