/*
 * Registers five status effects in a deferred register. Each is a bare MobEffect that carries only
 * a category and a colour, and the RegistryObject fields resolve only after register(modBus) has
 * run and the registry event has fired.
 */
package vellenix.content;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's status effects. What each one does lives with the code that checks for it. */
public final class TCEffects {
    /**
     * Each effect is an empty anonymous subclass because the MobEffect constructor is protected.
     * The second argument is the colour as packed RGB, and BENEFICIAL or HARMFUL sets the effect's
     * category.
     */
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "thaumcraft");

    /** Keeps warp events away (WarpEvents) and makes sanity soap wash off more warp (WarpCleansing). */
    public static final RegistryObject<MobEffect> WARP_WARD = EFFECTS.register("warp_ward", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0E0FF) {});

    /** Withers and angers what the player looks at (DeathGaze); a warp event gives it. */
    public static final RegistryObject<MobEffect> DEATH_GAZE = EFFECTS.register("death_gaze", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x6A0D0D) {});
    /** Warp hunger: only rotten flesh and zombie brains ease it (WarpEvents.finishEating). */
    public static final RegistryObject<MobEffect> UNNATURAL_HUNGER = EFFECTS.register("unnatural_hunger", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x4E9331) {});

    /** Flux sickness: thick flux goo (FluxGooBlock) and a failing infusion give it. */
    public static final RegistryObject<MobEffect> VIS_EXHAUST = EFFECTS.register("vis_exhaust", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x6B3F7F) {});

    /** Flux taint: a failing infusion (InfusionInstability) gives it. */
    public static final RegistryObject<MobEffect> FLUX_TAINT = EFFECTS.register("flux_taint", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x800080) {});

    private TCEffects() {}

    /**
     * Calling get() on any effect field before this register has been filled throws.
     */
    public static void register(IEventBus modBus) { EFFECTS.register(modBus); }
}
