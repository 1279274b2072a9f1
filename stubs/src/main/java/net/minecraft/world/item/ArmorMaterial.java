// Stand-in for Minecraft's ArmorMaterial (host): what a kind of armour is made of; here only what mends it.
package net.minecraft.world.item;

import net.minecraft.world.item.crafting.Ingredient;

public interface ArmorMaterial {
    Ingredient m_6230_(); // getRepairIngredient
}
