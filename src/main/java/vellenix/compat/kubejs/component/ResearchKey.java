/*
 * Reads research key strings for recipes, checks their format, and records keys from newly created
 * recipes so they can be checked against Thaumcraft's research registry later. The references set
 * belongs to the instance and is safe for concurrent use. reset empties it, and validate warns on
 * each unknown key and drains it, so validate must run after the recipes it should check have been
 * read.
 */
package vellenix.compat.kubejs.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.StringComponent;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;
import dev.latvian.mods.kubejs.util.ConsoleJS;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import thaumcraft.api.research.ResearchCategories;

public final class ResearchKey implements RecipeComponent<String> {
    /**
     * Allows an optional lowercase namespace with a colon, then a path of letters, digits, _ . /
     * or -. For example, 'thaumcraft:infusion' and 'BASICS' match, but 'a b' does not.
     */
    private static final Pattern FORMAT = Pattern.compile("(?:[a-z0-9_.-]+:)?[a-zA-Z0-9_./-]+");

    private final Set<String> references = ConcurrentHashMap.newKeySet();

    @Override
    public Class<?> componentClass() {
        return String.class;
    }

    @Override
    public String componentType() {
        return "thaumcraft:research_key";
    }

    @Override
    public TypeDescJS constructorDescription(DescriptionContext ctx) {
        return TypeDescJS.STRING;
    }

    @Override
    public JsonElement write(RecipeJS recipe, String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public String read(RecipeJS recipe, Object from) {
        String key = StringComponent.ANY.read(recipe, from);
        // An empty key is allowed and skips both the format check and recording.
        if (!key.isEmpty() && (!FORMAT.matcher(key).matches() || key.length() > 256)) {
            throw new IllegalArgumentException("Invalid research key '" + key + "'");
        }
        if (!key.isEmpty() && recipe != null && recipe.newRecipe) references.add(key);
        return key;
    }

    public void reset() {
        references.clear();
    }

    public void validate() {
        // Looping over a copy allows removal during iteration. Keys added concurrently that are
        // not in the copy stay for the next call.
        for (String key : Set.copyOf(references)) {
            if (ResearchCategories.getResearch(key).isEmpty()) {
                // Unknown keys only log a warning and never fail the recipe.
                ConsoleJS.SERVER.warn("Unknown Thaumcraft research key '" + key + "'");
            }
            references.remove(key);
        }
    }
}
