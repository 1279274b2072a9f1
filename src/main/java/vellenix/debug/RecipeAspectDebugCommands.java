/*
 * Registers "recipe_aspects" over the recipe aspect data. The key form builds a legacy key from a
 * word and a metadata value. It counts the registration rows for that key and the recipes whose
 * output is it, then prints the aspect object RecipeAspects computes for it. The check collects
 * every key the data names, as a registration or as a recipe output. For each key, the server's
 * object and the client replica's recipeObject, both reduced to plain maps through
 * AspectDebugCommands.values, must agree.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.sync.AspectCalculationData;

/**
 * Debug subcommands under "recipe_aspects" for the aspects TC4's registrations and recipes give a
 * legacy item key (for example Thaumcraft:ItemResource 3).
 */
class RecipeAspectDebugCommands {
    private RecipeAspectDebugCommands() {
    }

    /** Builds "verify" and "<legacy item> <metadata>"; the key form succeeds when the key has an aspect object. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("recipe_aspects")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("item", StringArgumentType.word())
                .then(Commands.m_82129_("metadata", IntegerArgumentType.integer(0, 32767)).executes(context -> {
                    RecipeAspectData.Key key = new RecipeAspectData.Key(StringArgumentType.getString(context, "item"),
                        IntegerArgumentType.getInteger(context, "metadata"));
                    RecipeAspectData data = RecipeAspects.data();
                    // The two counts are printed whether or not an object exists. A key named
                    // nowhere prints zeros and, lacking an object, returns 0.
                    long registrations = data.registrations().stream().filter(row -> row.key().equals(key)).count();
                    long recipes = data.recipes().stream().filter(recipe -> recipe.output().equals(key)).count();
                    // RecipeAspects.object may return null, so it is wrapped in an Optional. The
                    // message then shows it as empty and the result is 0.
                    Optional<AspectAmounts> object = Optional.ofNullable(RecipeAspects.object(key));
                    String message = key.item() + "@" + key.metadata() + ": " + registrations + " registration(s), "
                        + recipes + " recipe(s) making it; aspects=" + object.map(AspectDebugCommands::values);
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    return object.isPresent() ? 1 : 0;
                })));
    }

    /**
     * The client's replica infers recipe objects from the captured files; every key the data
     * registers or a recipe makes must come out as on the server.
     */
    private static int verify(CommandSourceStack source) {
        RecipeAspectData data = RecipeAspects.data();
        AspectCalculationData client = ItemAspectDebugCommands.replica();
        // The set drops keys that appear more than once, or as both a registration and an output.
        // It keeps first-seen order: registration keys first, then recipe outputs.
        Set<RecipeAspectData.Key> keys = new LinkedHashSet<>();
        data.registrations().forEach(row -> keys.add(row.key()));
        data.recipes().forEach(recipe -> keys.add(recipe.output()));
        int objects = 0;
        for (RecipeAspectData.Key key : keys) {
            // Both sides are reduced to name-to-amount maps, so equality depends only on the
            // aspects and their amounts, not on the AspectAmounts objects.
            Optional<Map<String, Integer>> expected = Optional.ofNullable(RecipeAspects.object(key)).map(AspectDebugCommands::values);
            Optional<Map<String, Integer>> actual = Optional.ofNullable(client.recipeObject(key)).map(AspectDebugCommands::values);
            // A key with no object on either side counts as a match. It adds to checked but not to
            // objects.
            if (!expected.equals(actual)) {
                source.m_81352_(Component.m_237113_("Recipe aspect mismatch: " + key.item() + "@" + key.metadata()
                    + " server=" + expected + " client=" + actual));
                return 0;
            }
            if (expected.isPresent()) objects++;
        }
        int total = objects;
        // For example, 40 distinct keys of which 30 have objects produce "30 of 40".
        int checked = keys.size();
        source.m_288197_(() -> Component.m_237113_("Recipe aspect checks passed: " + total + " of " + checked
            + " legacy keys have aspects, alike on server and client."), false);
        return 1;
    }
}
