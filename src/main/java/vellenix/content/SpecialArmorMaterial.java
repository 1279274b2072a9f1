/*
 * A single shared armour material for the mod's special gear, whose repair ingredient is empty, so
 * no anvil repair matches it.
 */
package vellenix.content;

import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/** The material of the mod's special gear (traveller boots, hover harness): nothing mends it but vis. */
public final class SpecialArmorMaterial implements ArmorMaterial {
    public static final SpecialArmorMaterial INSTANCE = new SpecialArmorMaterial();

    private SpecialArmorMaterial() {}

    /** No item repairs it at an anvil; the Repair enchantment does (RepairableItem). */
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(); } // getRepairIngredient
}
