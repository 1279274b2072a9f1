// Stand-in for KubeJS's RecipeSchemaType (host): a schema registered under a recipe type id.
package dev.latvian.mods.kubejs.recipe.schema;

import net.minecraft.resources.ResourceLocation;

public final class RecipeSchemaType {
    public final ResourceLocation id;
    public final RecipeSchema schema;

    RecipeSchemaType(ResourceLocation id, RecipeSchema schema) {
        this.id = id;
        this.schema = schema;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
