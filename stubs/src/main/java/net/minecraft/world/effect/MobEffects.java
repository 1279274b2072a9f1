// Stand-in for Minecraft's MobEffects (host): the game's effects, registered in their numeric id order.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class MobEffects {
    static {
        for (String id : new String[] {"speed+", "slowness-", "haste+", "mining_fatigue-", "strength+", "instant_health+", "instant_damage-", "jump_boost+",
                "nausea-", "regeneration+", "resistance+", "fire_resistance+", "water_breathing+", "invisibility+", "blindness-", "night_vision+", "hunger-",
                "weakness-", "poison-"})
            register(id);
    }
    public static final MobEffect f_19615_ = register("wither-");

    static {
        for (String id : new String[] {"health_boost+", "absorption+", "saturation+", "glowing=", "levitation-", "luck+", "unluck-", "slow_falling+",
                "conduit_power+", "dolphins_grace+", "bad_omen=", "hero_of_the_village+", "darkness-"})
            register(id);
    }

    public static final MobEffect f_19601_ = get("instant_health"); // HEAL
    public static final MobEffect f_19602_ = get("instant_damage"); // HARM
    public static final MobEffect HUNGER = get("hunger"); // official name, as ZombieBrainItem uses it

    private MobEffects() {}

    private static MobEffect get(String id) { return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id)); }

    /** A trailing +, - or = gives the category: beneficial, harmful or neutral. */
    private static MobEffect register(String id) {
        char kind = id.charAt(id.length() - 1);
        MobEffectCategory category = kind == '+' ? MobEffectCategory.BENEFICIAL : kind == '-' ? MobEffectCategory.HARMFUL : MobEffectCategory.NEUTRAL;
        // The instant ones act once, when given.
        MobEffect effect = id.startsWith("instant_") ? new InstantenousMobEffect(category, 0) : new MobEffect(category, 0);
        // Every effect gets colour 0 and no attribute modifiers here, unlike the game, where each
        // effect has its own colour and some, such as speed, change attributes.
        return ((ForgeRegistry<MobEffect>) ForgeRegistries.MOB_EFFECTS).register(new ResourceLocation(id.substring(0, id.length() - 1)), effect);
    }
}
