// Stand-in for KubeJS's ItemComponents (host): the item input and output fields and their arrays.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.item.InputItem;
import dev.latvian.mods.kubejs.item.OutputItem;
import dev.latvian.mods.kubejs.recipe.InputReplacement;
import dev.latvian.mods.kubejs.recipe.OutputReplacement;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.ReplacementMatch;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;

import java.util.Arrays;

import net.minecraft.world.item.crafting.Ingredient;

public final class ItemComponents {
    private ItemComponents() {}

    /**
     * role() keeps the default OTHER in this stub, unlike KubeJS, whose item input component
     * reports ComponentRole.INPUT.
     */
    public static final RecipeComponent<InputItem> INPUT = new RecipeComponent<>() {
        @Override public Class<?> componentClass() { return InputItem.class; }
        @Override public TypeDescJS constructorDescription(DescriptionContext ctx) { return TypeDescJS.STRING.or(TypeDescJS.object().add("item", TypeDescJS.STRING)).or(TypeDescJS.object().add("tag", TypeDescJS.STRING)); }
        @Override public JsonElement write(RecipeJS recipe, InputItem value) { return recipe.writeInputItem(value); }
        @Override public InputItem read(RecipeJS recipe, Object from) { return recipe.readInputItem(from); }

        /** An input matches when any item it accepts does. */
        @Override
        public boolean isInput(RecipeJS recipe, InputItem value, ReplacementMatch match) {
            return !value.isEmpty() && Arrays.stream(Ingredient.m_43917_(value.ingredient).m_43908_()).anyMatch(match::contains);
        }

        @Override
        public InputItem replaceInput(RecipeJS recipe, InputItem original, ReplacementMatch match, InputReplacement with) {
            return isInput(recipe, original, match) ? read(recipe, with.replaceInput(recipe, match, original)) : original;
        }
    };

    public static final RecipeComponent<InputItem[]> INPUT_ARRAY = INPUT.asArray();

    /**
     * role() keeps the default OTHER in this stub, unlike KubeJS, whose item output component
     * reports ComponentRole.OUTPUT.
     */
    public static final RecipeComponent<OutputItem> OUTPUT = new RecipeComponent<>() {
        @Override public Class<?> componentClass() { return OutputItem.class; }
        @Override public TypeDescJS constructorDescription(DescriptionContext ctx) { return TypeDescJS.STRING.or(TypeDescJS.object().add("item", TypeDescJS.STRING).add("count", TypeDescJS.NUMBER)); }
        @Override public JsonElement write(RecipeJS recipe, OutputItem value) { return recipe.writeOutputItem(value); }
        @Override public OutputItem read(RecipeJS recipe, Object from) { return recipe.readOutputItem(from); }

        @Override
        public boolean isOutput(RecipeJS recipe, OutputItem value, ReplacementMatch match) {
            return !value.isEmpty() && match.contains(value.item);
        }

        @Override
        public OutputItem replaceOutput(RecipeJS recipe, OutputItem original, ReplacementMatch match, OutputReplacement with) {
            return isOutput(recipe, original, match) ? read(recipe, with.replaceOutput(recipe, match, original)) : original;
        }
    };

    public static final RecipeComponent<OutputItem[]> OUTPUT_ARRAY = OUTPUT.asArray();
}
