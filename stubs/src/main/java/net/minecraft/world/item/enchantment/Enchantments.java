// Stand-in for Minecraft's Enchantments (host): the game's enchantments that the mod names, registered under their ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Enchantments {
    public static final Enchantment f_44977_ = register("sharpness");
    public static final Enchantment f_44986_ = register("unbreaking");
    public static final Enchantment f_44962_ = register("mending");

    private Enchantments() {}

    private static Enchantment register(String id) { return ((ForgeRegistry<Enchantment>) ForgeRegistries.ENCHANTMENTS).register(new ResourceLocation(id), new Enchantment()); }
}
