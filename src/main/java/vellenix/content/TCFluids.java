/*
 * Registers two fluid types and the finite fluids built on them. Each fluid points back to its
 * type and to its block in TCArcane.
 */
package vellenix.content;

import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's finite fluids and their types; their blocks are TCArcane's. */
public final class TCFluids {
    private static final DeferredRegister<FluidType> TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "thaumcraft");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "thaumcraft");

    /** Density and viscosity match what the blocks flow by (FiniteFluidBlock). */
    public static final RegistryObject<FluidType> GOO_TYPE = TYPES.register("flux_goo", () -> new FluidType(FluidType.Properties.create().density(6000)));
    /**
     * Liquid death sets density 1000 and viscosity 1500. Flux goo sets only a density of 6000 and
     * keeps the default viscosity.
     */
    public static final RegistryObject<FluidType> DEATH_TYPE = TYPES.register("liquid_death", () -> new FluidType(FluidType.Properties.create().density(1000).viscosity(1500)));

    /**
     * The fluids receive the type and block RegistryObjects rather than their values, so neither
     * needs to exist when the fluid is built. Goo passes 8 as its third argument, where liquid
     * death passes LiquidDeathBlock.CAPACITY.
     */
    public static final RegistryObject<FiniteFluxFluid> GOO = FLUIDS.register("flux_goo", () -> new FiniteFluxFluid(GOO_TYPE, TCArcane.FLUX_GOO, 8));
    public static final RegistryObject<FiniteFluxFluid> DEATH = FLUIDS.register("liquid_death", () -> new FiniteFluxFluid(DEATH_TYPE, TCArcane.LIQUID_DEATH, LiquidDeathBlock.CAPACITY));

    private TCFluids() {}

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        FLUIDS.register(modBus);
    }
}
