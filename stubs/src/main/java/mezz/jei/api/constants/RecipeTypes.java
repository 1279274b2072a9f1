// Stand-in for JEI's RecipeTypes (host): the vanilla recipe categories this mod names.
package mezz.jei.api.constants;

import net.minecraft.world.item.crafting.CraftingRecipe;

import mezz.jei.api.recipe.RecipeType;

public final class RecipeTypes {
    public static final RecipeType<CraftingRecipe> CRAFTING = RecipeType.create("minecraft", "crafting", CraftingRecipe.class);

    private RecipeTypes() {}
}
