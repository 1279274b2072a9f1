// Stand-in for KubeJS's RecipesEventJS (host): the server's recipe event; the recipes scripts make are added to the reload's data.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.event.EventJS;
import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.kubejs.script.data.VirtualKubeJSDataPack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipesEventJS extends EventJS {
    /** A script's event.recipes: one NamespaceFunction per namespace; listeners may replace them. */
    private final Map<String, Object> recipes = new LinkedHashMap<>();
    final List<RecipeJS> addedRecipes = new ArrayList<>();

    public RecipesEventJS() {
        RecipeNamespace.getAll().forEach((name, namespace) -> {
            Map<String, RecipeTypeFunction> functions = new LinkedHashMap<>();
            namespace.forEach((type, schemaType) -> functions.put(type, new RecipeTypeFunction(this, schemaType)));
            recipes.put(name, new NamespaceFunction(namespace, functions));
        });
    }

    public Map<String, Object> getRecipes() {
        return recipes;
    }

    /**
     * Host side: each new recipe as data/<namespace>/recipes/<path>.json of the pack, where the
     * recipe manager reads it through the serializer its type names.
     */
    public void addTo(VirtualKubeJSDataPack pack) {
        for (RecipeJS recipe : addedRecipes) {
            ResourceLocation id = recipe.getOrCreateId();
            pack.addData(new ResourceLocation(id.m_135827_(), "recipes/" + id.m_135815_() + ".json"), recipe.json().toString());
        }
    }
}
