/*
 * Reads an infusion result either as a KubeJS output item or, when the script passes a map with a
 * patch key, as raw JSON kept verbatim. read sets exactly one of the two fields of Value and
 * leaves the other null. write, isOutput and replaceOutput then branch on which field is set.
 */
package vellenix.compat.kubejs.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.item.OutputItem;
import dev.latvian.mods.kubejs.recipe.OutputReplacement;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.ReplacementMatch;
import dev.latvian.mods.kubejs.recipe.component.ComponentRole;
import dev.latvian.mods.kubejs.recipe.component.ItemComponents;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;
import dev.latvian.mods.kubejs.util.MapJS;

import java.util.Map;

public final class InfusionResult implements RecipeComponent<InfusionResult.Value> {
    public record Value(OutputItem stack, JsonObject patch) {}

    @Override
    public Class<?> componentClass() {
        return Value.class;
    }

    @Override
    public ComponentRole role() {
        return ComponentRole.OUTPUT;
    }

    @Override
    public Value read(RecipeJS recipe, Object from) {
        Map<?, ?> map = MapJS.of(from);
        if (map != null && map.containsKey("patch")) {
            // The whole map is copied and later written back as is, not just its patch field, and
            // no item is parsed from it.
            return new Value(null, MapJS.json(from).deepCopy());
        }
        OutputItem item = recipe.readOutputItem(from);
        // Empty items are rejected, so a stack-form Value from read never holds an empty output.
        if (item.isEmpty()) throw new IllegalArgumentException("Empty infusion result");
        return new Value(item, null);
    }

    @Override
    public JsonElement write(RecipeJS recipe, Value value) {
        return value.patch() == null
                ? recipe.writeOutputItem(value.stack())
                : value.patch().deepCopy();
    }

    @Override
    public boolean isOutput(RecipeJS recipe, Value value, ReplacementMatch match) {
        // Patch-form results never report as outputs, so output matching and replacement skip
        // them.
        return value.stack() != null && ItemComponents.OUTPUT.isOutput(recipe, value.stack(), match);
    }

    @Override
    public Value replaceOutput(RecipeJS recipe, Value original, ReplacementMatch match, OutputReplacement replacement) {
        if (original.stack() == null) return original;
        OutputItem changed = ItemComponents.OUTPUT.replaceOutput(
                recipe, original.stack(), match, replacement);
        // When the delegate returns the same stack instance, the original Value is kept rather
        // than a new one being built.
        return changed == original.stack() ? original : new Value(changed, null);
    }

    @Override
    public TypeDescJS constructorDescription(DescriptionContext ctx) {
        return ItemComponents.OUTPUT.constructorDescription(ctx).or(TypeDescJS.object().add("patch", TypeDescJS.STRING));
    }
}
