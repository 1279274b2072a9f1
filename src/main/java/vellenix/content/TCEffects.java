package vellenix.content;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's status effects. What each one does lives with the code that checks for it. */
public final class TCEffects {
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "thaumcraft");

    /** Keeps warp events away (WarpEvents) and makes sanity soap wash off more warp (WarpCleansing). */
    public static final RegistryObject<MobEffect> WARP_WARD = EFFECTS.register("warp_ward", () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE0E0FF) {});

    private TCEffects() {}

    public static void register(IEventBus modBus) { EFFECTS.register(modBus); }
}
