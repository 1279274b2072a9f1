// Stand-in for KubeJS's RecipeNamespace (host): the recipe schemas of one namespace, by type name; all of them come from the plugins.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.KubeJS;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class RecipeNamespace extends LinkedHashMap<String, RecipeSchemaType> {
    private static Map<String, RecipeNamespace> all;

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
            RecipeComponentFactoryRegistryEvent componentEvent = new RecipeComponentFactoryRegistryEvent();
            KubeJS.plugins().forEach(plugin -> plugin.registerRecipeComponents(componentEvent));
            Map<String, RecipeNamespace> namespaces = new LinkedHashMap<>();
            RegisterRecipeSchemasEvent schemaEvent = new RegisterRecipeSchemasEvent(namespaces);
            KubeJS.plugins().forEach(plugin -> plugin.registerRecipeSchemas(schemaEvent));
            all = Collections.unmodifiableMap(namespaces);
        }
        return all;
    }

    /** A later schema under the same name replaces the earlier one. */
    public RecipeNamespace register(String id, RecipeSchema schema) {
        put(id, new RecipeSchemaType(new ResourceLocation(name, id), schema));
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
