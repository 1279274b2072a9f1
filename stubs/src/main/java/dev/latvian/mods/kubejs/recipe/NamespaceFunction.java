// Stand-in for KubeJS's NamespaceFunction (host): what a script's event.recipes.<namespace> is; its members are the recipe type functions.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.schema.RecipeNamespace;
import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.Scriptable;

import java.util.Map;

public class NamespaceFunction {
    private final Map<String, RecipeTypeFunction> functions;

    public NamespaceFunction(RecipeNamespace namespace, Map<String, RecipeTypeFunction> functions) {
        // The namespace argument is ignored in this stub, while KubeJS's NamespaceFunction keeps
        // it.
        this.functions = functions;
    }

    /** A script's event.recipes.thaumcraft.<name>: the type's function, or null when there is none. */
    public Object get(Context cx, String name, Scriptable start) {
        return functions.get(name);
    }
}
