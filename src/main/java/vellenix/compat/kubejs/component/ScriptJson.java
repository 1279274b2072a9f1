/*
 * Passes any non-null JSON value from a script into a recipe unchanged. It deep-copies on read and
 * on write, so the stored value shares no objects with the script input or the emitted JSON.
 */
package vellenix.compat.kubejs.component;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.util.JsonIO;

public final class ScriptJson implements RecipeComponent<JsonElement> {
    @Override
    public Class<?> componentClass() {
        return JsonElement.class;
    }

    @Override
    public JsonElement read(RecipeJS recipe, Object from) {
        JsonElement json = JsonIO.of(from);
        // JSON null is rejected along with anything JsonIO cannot convert.
        if (json == null || json.isJsonNull()) {
            throw new IllegalArgumentException("Expected JSON value");
        }
        return json.deepCopy();
    }

    @Override
    public JsonElement write(RecipeJS recipe, JsonElement value) {
        return value.deepCopy();
    }
}
