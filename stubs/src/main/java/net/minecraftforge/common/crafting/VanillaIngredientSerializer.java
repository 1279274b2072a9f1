// Stand-in for Forge's VanillaIngredientSerializer (host): reads a plain {"item"} or {"tag"} ingredient object (MetalIngredientMixin's target).
package net.minecraftforge.common.crafting;

import com.google.gson.JsonObject;

import net.minecraft.world.item.crafting.Ingredient;

public class VanillaIngredientSerializer {
    public static final VanillaIngredientSerializer INSTANCE = new VanillaIngredientSerializer();

    /**
     * Has no network read or write, unlike Forge's.
     */
    public Ingredient parse(JsonObject json) { return Ingredient.m_43917_(json); }
}
