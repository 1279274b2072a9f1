/*
 * Compares the entity aspects the server resolves with what the client's editor defaults preview,
 * one entity type at a time. Both the single-type form and verify go through server(). That method
 * special-cases the player, then tries the resolver on fixed facts, then falls back to the first
 * rule naming the type. The client side comes from the item command's replica, which is built only
 * from captured server data.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorEntityDefaults;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.entity.EntityFacts;

/**
 * Debug subcommands under "entity_aspects" for the entity aspect tables. An entity type is resolved
 * from the fixed facts the editor preview and the aspect table export use, since no live entity
 * stands behind a type.
 */
class EntityAspectDebugCommands {
    private EntityAspectDebugCommands() {
    }

    /** Builds "verify" and a bare "<entity type>" form; the type form succeeds when the type has aspects. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("entity_aspects")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("entity", ResourceLocationArgument.m_106984_()).executes(context -> {
                // The id is not checked against the entity registry, so an unregistered id still
                // runs through the rule count and resolution.
                String id = ResourceLocationArgument.m_107011_(context, "entity").toString();
                EntityAspectResolver resolver = EntityAspects.resolver();
                // Counts every rule that names this entity, not only the one that ends up
                // applying.
                long rules = resolver.rules().stream().filter(rule -> rule.entity().equals(id)).count();
                // The legacy identity comes from the resolver alone. The player special case and
                // the rule fallback in server() do not affect it.
                Optional<String> identity = resolver.resolve(facts(id)).map(EntityAspectResolver.Result::legacyIdentity);
                Optional<AspectAmounts> aspects = server(resolver, id);
                String message = id + ": " + rules + " rule(s); legacy identity=" + identity.orElse("none")
                    + "; aspects=" + aspects.map(AspectDebugCommands::values);
                context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                // Succeeds only when aspects are present and non-empty; an empty amount fails just
                // as a missing one does.
                return aspects.filter(amounts -> !amounts.isEmpty()).isPresent() ? 1 : 0;
            }));
    }

    /** For every registered entity type, the client's editor defaults must preview what the server resolves. */
    private static int verify(CommandSourceStack source) {
        EntityAspectResolver resolver = EntityAspects.resolver();
        EditorEntityDefaults client = ItemAspectDebugCommands.replica().entities();
        int defined = 0;
        // Entity types are walked in sorted id order, so the first mismatch reported is the same
        // on every run.
        for (ResourceLocation type : ForgeRegistries.ENTITY_TYPES.getKeys().stream().sorted().toList()) {
            String id = type.toString();
            // Both sides are compared as tag-to-amount maps, so equal amounts in a different order
            // still match. Absent on both sides also counts as a match.
            Optional<Map<String, Integer>> expected = server(resolver, id).map(AspectDebugCommands::values);
            Optional<Map<String, Integer>> actual = client.preview(id).map(AspectDebugCommands::values);
            if (!expected.equals(actual)) {
                source.m_81352_(Component.m_237113_("Entity aspect mismatch: " + id + " server=" + expected + " client=" + actual));
                return 0;
            }
            // Only types with non-empty aspects are counted. Types with nothing on either side
            // pass without adding to the total.
            if (expected.filter(amounts -> !amounts.isEmpty()).isPresent()) defined++;
        }
        int total = defined;
        source.m_288197_(() -> Component.m_237113_("Entity aspect checks passed: " + total
            + " entity types with aspects resolve alike on server and client."), false);
        return 1;
    }

    /**
     * The player bypasses the tables (humanus 4, then the minimums); another type resolves its
     * fixed facts, falling back to the first rule naming it.
     */
    private static Optional<AspectAmounts> server(EntityAspectResolver resolver, String id) {
        // The player's amounts start at 4 humanus and then go through applyMinimums for its id,
        // without consulting facts or rules.
        if (id.equals("minecraft:player"))
            return Optional.of(resolver.applyMinimums(id, new AspectAmounts().add(TCAspects.catalog().require("humanus"), 4)));
        Optional<AspectAmounts> resolved = resolver.resolve(facts(id)).map(EntityAspectResolver.Result::aspects);
        if (resolved.isPresent()) return resolved;
        // The fallback takes rules in the order the resolver lists them, so when several rules
        // name the type only the first one's amounts are used.
        return resolver.rules().stream().filter(rule -> rule.entity().equals(id)).findFirst()
            .map(rule -> rule.amounts(TCAspects.catalog()));
    }

    private static EntityFacts facts(String id) {
        // Every type gets the same facts apart from its id (null, four false, true, 0 and "WOOD"),
        // so the result depends only on the id and these constants.
        return new EntityFacts(id, null, false, false, false, false, true, 0, "WOOD");
    }
}
