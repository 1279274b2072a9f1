/*
 * Builds the KubeJS recipe schemas and components for the thaumcraft namespace. Small factories
 * pair field names with components to make RecipeKeys. The arcane, crucible, infusion and simple
 * builders combine required argument keys with optional keys and define the positional
 * constructors scripts can call. Each of the first three also accepts extra fields, which are
 * added as optional keys and, when present, as a further constructor after the standard arguments.
 * register and registerComponents publish the results under thaumcraft names.
 */
package vellenix.compat.kubejs;

import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.component.BooleanComponent;
import dev.latvian.mods.kubejs.recipe.component.ItemComponents;
import dev.latvian.mods.kubejs.recipe.component.MapRecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.NumberComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.StringComponent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeComponentFactoryRegistryEvent;
import dev.latvian.mods.kubejs.recipe.schema.RecipeConstructor;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchema;
import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;

import java.util.Arrays;
import java.util.stream.Stream;

import vellenix.aspect.TCAspects;
import vellenix.compat.kubejs.component.AspectCosts;
import vellenix.compat.kubejs.component.InfusionResult;
import vellenix.compat.kubejs.component.PedestalIngredient;
import vellenix.compat.kubejs.component.ResearchKey;
import vellenix.compat.kubejs.component.ScriptJson;

public final class ThaumcraftSchemas {

    private ThaumcraftSchemas() {
    }

    /**
     * These instances are shared. ThaumcraftKubeJSPlugin resets and validates RESEARCH on reloads,
     * and registerComponents exposes them by name.
     */
    public static final ResearchKey RESEARCH = new ResearchKey();
    /**
     * A string is accepted only when the aspect catalog finds it; otherwise the given message
     * describes the failure.
     */
    public static final RecipeComponent<String> ASPECT = new StringComponent("unknown Thaumcraft aspect", tag -> TCAspects.catalog().find(tag).isPresent());
    public static final ScriptJson JSON = new ScriptJson();
    public static final PedestalIngredient PEDESTAL = new PedestalIngredient();
    private static final InfusionResult INFUSION_RESULT = new InfusionResult();

    public static RecipeKey<?> input(String name) { return ItemComponents.INPUT.key(name); }
    public static RecipeKey<?> inputs(String name) { return ItemComponents.INPUT_ARRAY.key(name); }
    public static RecipeKey<?> output(String name) { return ItemComponents.OUTPUT.key(name); }
    public static RecipeKey<?> outputs(String name) { return ItemComponents.OUTPUT_ARRAY.key(name); }
    public static RecipeKey<?> text(String name) { return StringComponent.NON_EMPTY.key(name); }
    public static RecipeKey<?> strings(String name) { return StringComponent.NON_EMPTY.asArray().key(name); }
    public static RecipeKey<?> integer(String name) { return NumberComponent.ANY_INT.key(name); }
    public static RecipeKey<?> decimal(String name) { return NumberComponent.ANY_DOUBLE.key(name); }
    public static RecipeKey<?> bool(String name) { return BooleanComponent.BOOLEAN.key(name); }
    public static RecipeKey<?> json(String name) { return JSON.key(name); }
    public static RecipeKey<?> aspects(String name) { return AspectCosts.ASPECTS.key(name); }
    public static RecipeKey<?> aspect(String name) { return ASPECT.key(name); }
    public static RecipeKey<?> pattern() { return StringComponent.NON_EMPTY.asArray().key("pattern"); }
    public static RecipeKey<?> key() { return MapRecipeComponent.ITEM_PATTERN_KEY.key("key"); }
    public static RecipeKey<?> research() { return RESEARCH.key("research"); }

    /**
     * Flattens the arrays in argument order, and that order becomes the schema's key order.
     */
    private static RecipeKey<?>[] join(RecipeKey<?>[]... sets) {
        return Stream.of(sets).flatMap(Arrays::stream).toArray(RecipeKey[]::new);
    }

    /**
     * Marks the given key objects optional in place and returns the same array. Any other array
     * that holds those keys therefore sees them as optional too.
     */
    private static RecipeKey<?>[] optional(RecipeKey<?>[] keys) {
        for (var key : keys) {
            key.defaultOptional();
        }
        return keys;
    }

    /**
     * Arguments form the single positional constructor, and options are only optional keys. For
     * infernal_bonus, (ingredient, result, base_count) is the constructor and legacy_order may be
     * set later.
     */
    public static RecipeSchema simple(RecipeKey<?>[] arguments, RecipeKey<?>... options) {
        return new RecipeSchema(join(arguments, optional(options))).constructor(arguments);
    }

    /**
     * optional() is applied to the whole joined array, so result, pattern, key and vis are
     * optional as well, although they are the first constructor's arguments.
     */
    public static RecipeSchema arcane(RecipeKey<?>... fields) {
        var result = output("result");
        var pattern = pattern();
        var key = key();
        var vis = AspectCosts.VIS.key("vis");
        var ingredients = inputs("ingredients");
        var mode = StringComponent.NON_EMPTY.key("mode");
        var args = new RecipeKey<?>[]{result, pattern, key, vis};
        var advanced = new RecipeKey<?>[]{research(), mode, ingredients, bool("requires_warded_stone"), json("result_transform"), strings("undamaged")};
        // The no-argument constructor lets a script create an empty recipe and fill in every field
        // through the builder.
        var schema = new RecipeSchema(optional(join(args, advanced, fields))).constructor(args).constructor();
        // A three-argument call (result, ingredients, vis) uses this constructor. It first fills
        // the keys the default way and then sets mode to "shapeless".
        schema.constructor((recipe, type, keys, from) -> {
            RecipeConstructor.Factory.DEFAULT.setValues(recipe, type, keys, from);
            recipe.setValue(mode, "shapeless");
        }, result, ingredients, vis);
        // The extra constructor exists only when fields are passed; register calls arcane() with
        // none.
        if (fields.length != 0) schema.constructor(join(args, fields));
        return schema;
    }

    /**
     * Unlike arcane, result, catalyst and aspects stay required. Only the research gate,
     * legacy_order, nugget_transmutation and any extra fields are optional.
     */
    public static RecipeSchema crucible(RecipeKey<?>... fields) {
        var args = new RecipeKey<?>[]{output("result"), input("catalyst"), aspects("aspects")};
        var options = optional(join(new RecipeKey<?>[]{integer("legacy_order"), bool("nugget_transmutation")}, fields));
        // The research key defaults to "", accepts an empty value and is always written, so the
        // output has a research field even when a script sets none.
        var gate = RESEARCH.key("research").optional("").alwaysWrite().allowEmpty();
        var schema = new RecipeSchema(join(args, new RecipeKey<?>[]{gate}, options)).constructor(args);
        if (fields.length != 0) schema.constructor(join(args, fields));
        return schema;
    }

    /**
     * Every key is optional. The third constructor takes (enchantment, components, aspects,
     * instability) without result or center, and the plugin's infusionEnchantment alias resolves
     * to this schema.
     */
    public static RecipeSchema infusion(RecipeKey<?>... fields) {
        var result = INFUSION_RESULT.key("result");
        var center = PEDESTAL.key("center");
        var components = PEDESTAL.asArray().key("components");
        var aspects = aspects("aspects");
        var instability = integer("instability");
        var enchantment = StringComponent.ID.key("enchantment");
        var args = new RecipeKey<?>[]{result, center, components, aspects, instability};
        var advanced = new RecipeKey<?>[]{research(), integer("legacy_order"), text("mode"), enchantment, integer("base_xp")};
        var schema = new RecipeSchema(optional(join(args, advanced, fields))).constructor(args).constructor()
            .constructor(enchantment, components, aspects, instability);
        if (fields.length != 0) schema.constructor(join(args, fields));
        return schema;
    }

    /**
     * Registers the five schema names scripts use under event.recipes.thaumcraft; the plugin
     * aliases infernalBonus to infernal_bonus.
     */
    public static void register(RegisterRecipeSchemasEvent event) {
        var tc = event.namespace("thaumcraft");
        tc.register("arcane", arcane());
        tc.register("crucible", crucible());
        tc.register("infusion", infusion());
        tc.register("infernal_bonus", simple(new RecipeKey<?>[]{input("ingredient"), output("result"), integer("base_count")}, integer("legacy_order")));
        tc.register("jar_label", simple(new RecipeKey<?>[]{input("label"), input("source"), output("result"), integer("source_amount")}));
    }

    /**
     * Each component is registered under a thaumcraft: id so it can be found by that name; the
     * list variant is a separate asArray() instance.
     */
    public static void registerComponents(RecipeComponentFactoryRegistryEvent event) {
        event.register("thaumcraft:aspect_list", AspectCosts.ASPECTS);
        event.register("thaumcraft:vis", AspectCosts.VIS);
        event.register("thaumcraft:aspect", ASPECT);
        event.register("thaumcraft:research_key", RESEARCH);
        event.register("thaumcraft:ingredient", PEDESTAL);
        event.register("thaumcraft:ingredient_list", PEDESTAL.asArray());
    }
}
