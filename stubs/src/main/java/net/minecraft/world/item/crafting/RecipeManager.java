// Stand-in for Minecraft's RecipeManager (host): the loaded recipes by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    /** Everything held before is dropped; a later recipe with an id already given replaces it. */
    public void m_44024_(Iterable<Recipe<?>> replacement) { // replaceRecipes
        recipes.clear();
        replacement.forEach(recipe -> recipes.put(recipe.m_6423_(), recipe));
    }

    public Collection<Recipe<?>> m_44051_() { return Collections.unmodifiableCollection(recipes.values()); } // getRecipes
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(recipes.get(id)); } // byKey

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) { // getAllRecipesFor
        return recipes.values().stream().filter(recipe -> recipe.m_6671_() == type).map(recipe -> (T) recipe).toList();
    }
}
