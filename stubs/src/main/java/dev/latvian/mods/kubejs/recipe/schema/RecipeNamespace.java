// Stand-in for KubeJS's RecipeNamespace (host): the recipe schemas of one namespace, by type name; all of them come from the plugins.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.KubeJS;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipeNamespace extends LinkedHashMap<String, RecipeSchemaType> {
    private static Map<String, RecipeNamespace> all;
    private static Map<String, RecipeComponent<?>> components;

    public final String name;

    RecipeNamespace(String name) {
        this.name = name;
    }

    /**
     * Built on first use, as KubeJS does: the plugins register their recipe components, then their
     * schemas.
     */
    public static synchronized Map<String, RecipeNamespace> getAll() {
        if (all == null) {
            Map<String, RecipeComponent<?>> registered = new LinkedHashMap<>();
            RecipeComponentFactoryRegistryEvent componentEvent = new RecipeComponentFactoryRegistryEvent(registered);
            KubeJS.plugins().forEach(plugin -> plugin.registerRecipeComponents(componentEvent));
            components = Collections.unmodifiableMap(registered);
            Map<String, RecipeNamespace> namespaces = new LinkedHashMap<>();
            RegisterRecipeSchemasEvent schemaEvent = new RegisterRecipeSchemasEvent(namespaces);
            KubeJS.plugins().forEach(plugin -> plugin.registerRecipeSchemas(schemaEvent));
            all = Collections.unmodifiableMap(namespaces);
        }
        return all;
    }

    /** Host side: the recipe components by the name plugins registered them under. */
    public static Map<String, RecipeComponent<?>> components() {
        getAll();
        return components;
    }

    /** A later schema under the same name replaces the earlier one. */
    public RecipeNamespace register(String id, RecipeSchema schema) {
        put(id, new RecipeSchemaType(this, new ResourceLocation(name, id), schema));
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
