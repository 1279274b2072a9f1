// Stand-in for Minecraft's Enchantments (host): the game's enchantments that the mod names, registered under their ids.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Enchantments {
    private static final EquipmentSlot[] ARMOR_AND_HANDS = EquipmentSlot.values();

    /**
     * Uses the base costs, and its WEAPON category accepts no item, where the game's sharpness has
     * its own cost curve and goes on swords.
     */
    public static final Enchantment f_44977_ = register("sharpness", new Enchantment(Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, new EquipmentSlot[] {EquipmentSlot.MAINHAND}) { // SHARPNESS
        @Override public int m_6586_() { return 5; }
    });
    public static final Enchantment f_44986_ = register("unbreaking", new Enchantment(Enchantment.Rarity.UNCOMMON, EnchantmentCategory.BREAKABLE, ARMOR_AND_HANDS) { // UNBREAKING
        @Override public int m_6586_() { return 3; }
    });
    public static final Enchantment f_44962_ = register("mending", new Enchantment(Enchantment.Rarity.RARE, EnchantmentCategory.BREAKABLE, ARMOR_AND_HANDS)); // MENDING

    private Enchantments() {}

    private static Enchantment register(String id, Enchantment enchantment) { return ((ForgeRegistry<Enchantment>) ForgeRegistries.ENCHANTMENTS).register(new ResourceLocation(id), enchantment); }
}
