// Stand-in for Minecraft's RecipeType (host): the kind of a recipe, compared by identity.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = named("minecraft:crafting"); // CRAFTING

    private static <T extends Recipe<?>> RecipeType<T> named(String id) {
        return new RecipeType<>() {
            @Override public String toString() { return id; }
        };
    }
}
