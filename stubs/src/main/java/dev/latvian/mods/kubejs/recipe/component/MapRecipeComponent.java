// Stand-in for KubeJS's MapRecipeComponent (host): a shaped recipe's key, each pattern character to the input it stands for.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.item.InputItem;
import dev.latvian.mods.kubejs.recipe.InputReplacement;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.ReplacementMatch;
import dev.latvian.mods.kubejs.util.MapJS;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapRecipeComponent implements RecipeComponent<Map<Character, InputItem>> {
    public static final MapRecipeComponent ITEM_PATTERN_KEY = new MapRecipeComponent();

    private MapRecipeComponent() {}

    @Override public Class<?> componentClass() { return Map.class; }

    @Override
    public JsonElement write(RecipeJS recipe, Map<Character, InputItem> value) {
        JsonObject json = new JsonObject();
        value.forEach((symbol, item) -> json.add(String.valueOf(symbol), ItemComponents.INPUT.write(recipe, item)));
        return json;
    }

    /** A map or JSON object whose keys are single characters. */
    @Override
    public Map<Character, InputItem> read(RecipeJS recipe, Object from) {
        Map<?, ?> map = MapJS.of(from);
        if (map == null) throw new IllegalArgumentException("Expected a pattern key map, got " + from);
        Map<Character, InputItem> key = new LinkedHashMap<>();
        map.forEach((symbol, item) -> {
            String text = String.valueOf(symbol);
            if (text.length() != 1) throw new IllegalArgumentException("Pattern key '" + text + "' is not one character");
            key.put(text.charAt(0), ItemComponents.INPUT.read(recipe, item));
        });
        return key;
    }

    @Override
    public boolean isInput(RecipeJS recipe, Map<Character, InputItem> value, ReplacementMatch match) {
        return value.values().stream().anyMatch(item -> ItemComponents.INPUT.isInput(recipe, item, match));
    }

    /** The original map comes back when no input changed. */
    @Override
    public Map<Character, InputItem> replaceInput(RecipeJS recipe, Map<Character, InputItem> original, ReplacementMatch match, InputReplacement with) {
        Map<Character, InputItem> result = new LinkedHashMap<>();
        boolean changed = false;
        for (Map.Entry<Character, InputItem> entry : original.entrySet()) {
            InputItem item = ItemComponents.INPUT.replaceInput(recipe, entry.getValue(), match, with);
            changed |= item != entry.getValue();
            result.put(entry.getKey(), item);
        }
        return changed ? result : original;
    }
}
