// Stand-in for Minecraft's RecipeType (host): the kind of a recipe, compared by identity.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = named("minecraft:crafting"); // CRAFTING
    RecipeType<SmeltingRecipe> f_44108_ = named("minecraft:smelting"); // SMELTING

    /** Forge's simple: a new type known by its id, for a mod's own recipes. */
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) { return named(id.toString()); }

    /**
     * No registry entry is made, unlike the game's own types, which register under their ids.
     */
    private static <T extends Recipe<?>> RecipeType<T> named(String id) {
        return new RecipeType<>() {
            @Override public String toString() { return id; }
        };
    }
}
