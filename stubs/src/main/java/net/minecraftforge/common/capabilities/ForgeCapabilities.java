// Stand-in for Forge's ForgeCapabilities (host): the capabilities Forge itself defines.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

/**
 * Forge also defines energy and item-fluid capabilities here.
 */
public final class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>();
    public static final Capability<IFluidHandler> FLUID_HANDLER = new Capability<>();

    private ForgeCapabilities() {}
}
