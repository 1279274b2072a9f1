/*
 * Reads a pedestal ingredient for an infusion recipe. It accepts either a plain KubeJS input item
 * or a map whose ingredient key holds the item and whose other keys are extra fields. read splits
 * such a map into the item and the remaining fields. write merges them back into one object with
 * the item under ingredient. Replacement swaps only the item and keeps the fields.
 */
package vellenix.compat.kubejs.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.item.InputItem;
import dev.latvian.mods.kubejs.recipe.InputReplacement;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.ReplacementMatch;
import dev.latvian.mods.kubejs.recipe.component.ComponentRole;
import dev.latvian.mods.kubejs.recipe.component.ItemComponents;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;
import dev.latvian.mods.kubejs.util.MapJS;

import java.util.Map;

public final class PedestalIngredient implements RecipeComponent<PedestalIngredient.Value> {
    public record Value(InputItem item, JsonObject fields) {}

    @Override
    public Class<?> componentClass() {
        return Value.class;
    }

    @Override
    public ComponentRole role() {
        return ComponentRole.INPUT;
    }

    @Override
    public String componentType() {
        return "thaumcraft:ingredient";
    }

    @Override
    public Value read(RecipeJS recipe, Object from) {
        Map<?, ?> map = MapJS.of(from);
        // Plain inputs get an empty fields object, so write still emits an object such as
        // {ingredient: ...} for them.
        JsonObject fields = new JsonObject();
        if (map != null && map.containsKey("ingredient")) {
            fields = MapJS.json(from).deepCopy();
            // The copied fields never keep a stale ingredient, and write adds the current item
            // back under that key.
            fields.remove("ingredient");
            // The item is then parsed from the nested value alone. For example, {ingredient:
            // 'minecraft:gold_ingot', count: 2} leaves fields {count: 2}.
            from = map.get("ingredient");
        }
        InputItem item = recipe.readInputItem(from);
        if (item.isEmpty()) throw new IllegalArgumentException("Empty infusion ingredient");
        return new Value(item, fields);
    }

    @Override
    public JsonElement write(RecipeJS recipe, Value value) {
        JsonObject json = value.fields().deepCopy();
        json.add("ingredient", recipe.writeInputItem(value.item()));
        return json;
    }

    @Override
    public boolean isInput(RecipeJS recipe, Value value, ReplacementMatch match) {
        return ItemComponents.INPUT.isInput(recipe, value.item(), match);
    }

    @Override
    public Value replaceInput(RecipeJS recipe, Value original, ReplacementMatch match, InputReplacement replacement) {
        InputItem changed = ItemComponents.INPUT.replaceInput(
                recipe, original.item(), match, replacement);
        // The new Value shares the same fields object. write deep-copies it before adding
        // ingredient, so that object is not mutated there.
        return changed == original.item() ? original : new Value(changed, original.fields());
    }

    @Override
    public TypeDescJS constructorDescription(DescriptionContext ctx) {
        TypeDescJS input = ItemComponents.INPUT.constructorDescription(ctx);
        return input.or(TypeDescJS.object().add("ingredient", input));
    }
}
