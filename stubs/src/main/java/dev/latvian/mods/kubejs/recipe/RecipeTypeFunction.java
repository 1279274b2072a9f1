// Stand-in for KubeJS's RecipeTypeFunction (host): a recipe type as a script calls it, event.recipes.thaumcraft.arcane(...).
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.component.ComponentValueMap;
import dev.latvian.mods.kubejs.recipe.schema.RecipeConstructor;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaType;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;

import java.util.Arrays;
import java.util.stream.Collectors;

public class RecipeTypeFunction {
    public final RecipesEventJS event;
    public final RecipeSchemaType schemaType;

    public RecipeTypeFunction(RecipesEventJS event, RecipeSchemaType schemaType) {
        this.event = event;
        this.schemaType = schemaType;
    }

    /**
     * The constructor taking this many arguments sets the recipe; every required field must then
     * have a value. The recipe joins the event's new recipes.
     */
    public RecipeJS createRecipe(Object... args) {
        RecipeConstructor constructor = schemaType.schema.constructors().get(args.length);
        if (constructor == null) throw new IllegalArgumentException("Constructor for " + schemaType.id + " with " + args.length
                + " arguments not found; it takes " + schemaType.schema.constructors().values().stream().map(RecipeTypeFunction::describe).collect(Collectors.joining(" or ")));
        RecipeJS recipe = new RecipeJS(schemaType, true);
        ComponentValueMap from = new ComponentValueMap();
        for (int i = 0; i < args.length; i++) from.put(constructor.keys[i], args[i]);
        constructor.factory.setValues(recipe, schemaType, constructor.keys, from);
        recipe.validate();
        event.addedRecipes.add(recipe);
        return recipe;
    }

    private static String describe(RecipeConstructor constructor) {
        return Arrays.stream(constructor.keys).map(key -> key.name + ": " + key.component.constructorDescription(DescriptionContext.DEFAULT))
                .collect(Collectors.joining(", ", "(", ")"));
    }
}
