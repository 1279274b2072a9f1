// Stand-in for JEI's RecipeType (host): a recipe category's id, named with the class of its recipes; equal by id.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T> {
    private final ResourceLocation uid;

    /**
     * The stub drops recipeClass, unlike JEI, which keeps it and returns it from getRecipeClass.
     */
    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) { this.uid = uid; }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(ResourceLocation.fromNamespaceAndPath(namespace, path), recipeClass);
    }

    public ResourceLocation getUid() { return uid; }

    @Override public boolean equals(Object other) { return other instanceof RecipeType<?> type && type.uid.equals(uid); }
    @Override public int hashCode() { return uid.hashCode(); }
    @Override public String toString() { return "RecipeType[" + uid + "]"; }
}
