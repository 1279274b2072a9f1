// Stand-in for Minecraft's Potions (host): the game's potion types, registered under their ids.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Only five potions have fields here, where the game names every one; the rest are registered by
 * id alone, and the turtle master potions, which carry two effects in the game, are not made.
 */
public final class Potions {
    public static final Potion f_43598_ = register("empty");
    public static final Potion f_43599_ = register("water");
    public static final Potion f_43600_ = register("mundane");
    public static final Potion f_43601_ = register("thick");
    public static final Potion f_43602_ = register("awkward");

    static {
        // id, effect, duration in ticks, amplifier
        Object[][] effects = {
                {"night_vision", "night_vision", 3600, 0}, {"long_night_vision", "night_vision", 9600, 0},
                {"invisibility", "invisibility", 3600, 0}, {"long_invisibility", "invisibility", 9600, 0},
                {"leaping", "jump_boost", 3600, 0}, {"long_leaping", "jump_boost", 9600, 0}, {"strong_leaping", "jump_boost", 1800, 1},
                {"fire_resistance", "fire_resistance", 3600, 0}, {"long_fire_resistance", "fire_resistance", 9600, 0},
                {"swiftness", "speed", 3600, 0}, {"long_swiftness", "speed", 9600, 0}, {"strong_swiftness", "speed", 1800, 1},
                {"slowness", "slowness", 1800, 0}, {"long_slowness", "slowness", 4800, 0}, {"strong_slowness", "slowness", 400, 3},
                {"water_breathing", "water_breathing", 3600, 0}, {"long_water_breathing", "water_breathing", 9600, 0},
                {"healing", "instant_health", 1, 0}, {"strong_healing", "instant_health", 1, 1},
                {"harming", "instant_damage", 1, 0}, {"strong_harming", "instant_damage", 1, 1},
                {"poison", "poison", 900, 0}, {"long_poison", "poison", 1800, 0}, {"strong_poison", "poison", 432, 1},
                {"regeneration", "regeneration", 900, 0}, {"long_regeneration", "regeneration", 1800, 0}, {"strong_regeneration", "regeneration", 450, 1},
                {"strength", "strength", 3600, 0}, {"long_strength", "strength", 9600, 0}, {"strong_strength", "strength", 1800, 1},
                {"weakness", "weakness", 1800, 0}, {"long_weakness", "weakness", 4800, 0},
                {"luck", "luck", 6000, 0}, {"slow_falling", "slow_falling", 1800, 0}, {"long_slow_falling", "slow_falling", 4800, 0}};
        for (Object[] row : effects)
            register((String) row[0], new MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation((String) row[1])), (int) row[2], (int) row[3]));
    }

    private Potions() {}

    private static Potion register(String id, MobEffectInstance... effects) {
        return ((ForgeRegistry<Potion>) ForgeRegistries.POTIONS).register(new ResourceLocation(id), new Potion(effects));
    }
}
