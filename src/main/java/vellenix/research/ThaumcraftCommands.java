/*
 * Builds the /thaumcraft command tree, with thaum and tc as aliases that redirect into it. Its
 * research, aspect and warp branches run through forTargets, which turns each selected player into
 * a string array of the form action, name slot, then arguments. That array goes to apply, which
 * can also receive arrays from execute, where they come from splitting a free-text message. Every
 * change is made inside KnowledgeSavedData.update, then KnowledgeSync.flushBeforeScreen runs, and
 * only then is the player sent a chat line. The research helper expands one key into its parents,
 * hidden parents and siblings.
 */
package vellenix.research;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class ThaumcraftCommands {
    private ThaumcraftCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // With no subcommand, the root prints help. The aliases registered below reuse the same
        // requires predicate.
        var root = Commands.m_82127_("thaumcraft").requires(source -> source.m_6761_(2))
            .executes(context -> help(context.getSource()));
        root.then(Commands.m_82127_("help").executes(context -> help(context.getSource())));

        var research = Commands.m_82127_("research").then(Commands.m_82127_("list").executes(context ->
            execute(context.getSource(), "research list")));
        // A greedy string takes the rest of the input. Tab suggestions offer all, reset and every
        // enabled research key, matching the keys apply accepts.
        research.then(Commands.m_82129_("targets", EntityArgument.m_91470_()).then(Commands.m_82129_("research", StringArgumentType.greedyString())
            .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(Stream.concat(Stream.of("all", "reset"),
                ResearchCatalogs.catalog().all().stream().filter(ResearchCatalogs::enabled).map(ResearchDefinition::key)), builder))
            .executes(context -> forTargets(context, "research", StringArgumentType.getString(context, "research")))));
        root.then(research);

        // The amount must be at least 1, both here and when apply re-checks it with number.
        // forTargets receives the aspect and then the amount as text.
        root.then(Commands.m_82127_("aspect").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
            .then(Commands.m_82129_("aspect", StringArgumentType.word()).suggests((context, builder) -> SharedSuggestionProvider.m_82981_(Stream.concat(Stream.of("all"),
                TCAspects.catalog().all().stream().map(Aspect::tag)), builder)).then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, Integer.MAX_VALUE))
                .executes(context -> forTargets(context, "aspect", StringArgumentType.getString(context, "aspect"),
                    Integer.toString(IntegerArgumentType.getInteger(context, "amount"))))))));

        var warp = Commands.m_82127_("warp");
        var targets = Commands.m_82129_("targets", EntityArgument.m_91470_());
        // Each operation gets its own amount node, and both nodes hang off the one shared targets
        // node. The lambdas capture the per-iteration operation and kind. For example, "warp @p
        // add 5 permanent" calls warp(context, "add", "permanent").
        for (var operation : List.of("add", "set")) {
            // For add, the bounds are -100 to 100. For set, they are 0 to Integer.MAX_VALUE.
            // apply's number call checks the same ranges again.
            var amount = Commands.m_82129_("amount", IntegerArgumentType.integer(operation.equals("add") ? -100 : 0,
                operation.equals("add") ? 100 : Integer.MAX_VALUE));
            // An amount with no kind literal behaves exactly like the normal literal.
            amount.executes(context -> warp(context, operation, "normal"));
            for (var kind : List.of("normal", "permanent", "temporary")) {
                amount.then(Commands.m_82127_(kind).executes(context -> warp(context, operation, kind)));
            }
            targets.then(Commands.m_82127_(operation).then(amount));
        }
        root.then(warp.then(targets));

        // register returns the built node. Each alias redirects to it, so "/tc warp ..." resolves
        // through the same children, while a bare alias runs its own help executor.
        var node = event.getDispatcher().register(root);
        for (var alias : List.of("thaum", "tc")) {
            event.getDispatcher().register(Commands.m_82127_(alias).requires(source -> source.m_6761_(2))
                .executes(context -> help(context.getSource())).redirect(node));
        }
    }

    /**
     * Maps normal to an empty string, permanent to PERM and temporary to TEMP. apply turns PERM
     * into PERMANENT, TEMP into TEMPORARY and anything else, including the empty string, into
     * STICKY.
     */
    private static int warp(CommandContext<CommandSourceStack> context, String operation, String kind)
        throws CommandSyntaxException {
        return forTargets(context, "warp", operation, Integer.toString(IntegerArgumentType.getInteger(context, "amount")),
            kind.equals("permanent") ? "PERM" : kind.equals("temporary") ? "TEMP" : "");
    }

    /**
     * The result is the sum of apply's returns, one per target that succeeded. If apply throws
     * partway, targets that were already processed keep their changes and the remaining targets
     * are skipped.
     */
    private static int forTargets(CommandContext<CommandSourceStack> context, String action, String... arguments)
        throws CommandSyntaxException {
        var total = 0;
        for (var target : EntityArgument.m_91477_(context, "targets")) {
            var commandLine = new String[arguments.length + 2];
            commandLine[0] = action;
            // apply reads the player from its target parameter, not from slot 1. This slot only
            // keeps the argument positions the same as in the arrays execute builds.
            commandLine[1] = target.m_6302_();
            System.arraycopy(arguments, 0, commandLine, 2, arguments.length);
            total += apply(context.getSource(), target, action, commandLine);
        }
        return total;
    }

    private static int help(CommandSourceStack source) {
        for (var line : List.of(
            "Aliases: /thaumcraft, /thaum, /tc",
            "/thaumcraft research <list|player> <all|reset|research>",
            "/thaumcraft aspect <player> <aspect|all> <amount>",
            "/thaumcraft warp <targets> <add|set> <amount> [normal|permanent|temporary]",
            "Player selectors are supported; press Tab for names and research keys."
        )) {
            source.m_288197_(() -> Component.m_237113_(line).m_130940_(ChatFormatting.DARK_AQUA), false);
        }
        return 1;
    }

    /**
     * The message is trimmed and split on runs of whitespace. Only the action token is lowercased;
     * apply compares the other tokens case-insensitively.
     */
    static int execute(CommandSourceStack source, String message) throws CommandSyntaxException {
        var args = message.trim().split("\\s+");
        var action = args[0].toLowerCase(Locale.ROOT);
        if (action.equals("help")) return help(source);
        // "research list" has only two tokens, so it is handled before the three-token minimum
        // below.
        if (action.equals("research") && args.length >= 2 && args[1].equalsIgnoreCase("list")) {
            for (var research : ResearchCatalogs.catalog().all()) {
                if (ResearchCatalogs.enabled(research)) {
                    source.m_288197_(() -> Component.m_237113_(research.key()).m_130940_(ChatFormatting.DARK_PURPLE), false);
                }
            }
            return 1;
        }
        if (args.length < 3) throw error("Invalid arguments. Use /thaumcraft help.");
        // args[1] is parsed as an entity-selector string and resolved against the command source
        // to get one player.
        var target = EntityArgument.m_91466_().parse(new StringReader(args[1])).m_121163_(source);
        return apply(source, target, action, args);
    }

    /**
     * Each branch checks its exact token count, because arrays from execute have not passed
     * through Brigadier's argument checks. The default branch throws, so "Success!" is only
     * reached after a valid action.
     */
    static int apply(CommandSourceStack source, ServerPlayer target, String action, String[] args) throws CommandSyntaxException {
        var knowledge = KnowledgeSavedData.get(source.m_81377_());
        switch (action) {
            case "research" -> {
                if (args.length != 3) throw error("Expected research <player> <all|reset|research>.");
                var research = args[2];
                // all and reset are accepted as they are. Any other key must be found in the
                // catalog and be enabled there.
                if (!research.equalsIgnoreCase("all") && !research.equalsIgnoreCase("reset")
                        && ResearchCatalogs.catalog().find(research).filter(ResearchCatalogs::enabled).isEmpty()) {
                    throw error("Research does not exist.");
                }
                var feedback = new WarpFeedback();
                // The mutation returns the list of completions, and the random source is passed as
                // a method reference. Each completion that WarpFeedback reports back is checked
                // for permanent and sticky warp. Each positive amount is sent to the player as its
                // own WarpGainPacket.
                var completions = knowledge.update(target, target.m_217043_()::m_188503_,
                    entry -> research(entry, research), feedback);
                for (var completion : feedback.completions(completions)) {
                    if (completion.permanentWarp() > 0) {
                        TCNetwork.send(target, new WarpGainPacket(PlayerKnowledge.WarpKind.PERMANENT, completion.permanentWarp()));
                    }
                    if (completion.stickyWarp() > 0) {
                        TCNetwork.send(target, new WarpGainPacket(PlayerKnowledge.WarpKind.STICKY, completion.stickyWarp()));
                    }
                }
                var amount = research.equalsIgnoreCase("reset") ? " has reset your research."
                    : research.equalsIgnoreCase("all") ? " has given you all research."
                    : " gave you " + research + " research and its requisites.";
                KnowledgeSync.flushBeforeScreen(target);
                target.m_213846_(Component.m_237113_(source.m_81368_() + amount).m_130940_(ChatFormatting.DARK_PURPLE));
            }
            case "aspect" -> {
                if (args.length != 4) throw error("Expected aspect <player> <aspect|all> <amount>.");
                // This repeats Brigadier's range check, for the execute path that bypasses it.
                var count = number(args[3], 1, Integer.MAX_VALUE);
                // all selects every aspect. Otherwise the name is compared to tag and displayName,
                // ignoring case.
                var aspects = TCAspects.catalog().all().stream().filter(aspect -> args[2].equalsIgnoreCase("all")
                    || args[2].equalsIgnoreCase(aspect.tag()) || args[2].equalsIgnoreCase(aspect.displayName())).toList();
                if (aspects.isEmpty()) throw error("Aspect does not exist.");
                // An ArithmeticException coming out of update is turned into a command error
                // instead of reaching the dispatcher.
                try {
                    knowledge.update(target, target.m_217043_()::m_188503_, entry -> {
                        for (var aspect : aspects) entry.changePool(aspect, count);
                        return true;
                    });
                } catch (ArithmeticException exception) {
                    throw error("Aspect pool is too large.");
                }
                KnowledgeSync.flushBeforeScreen(target);
                target.m_213846_(Component.m_237113_(source.m_81368_() + " gave you " + count + " " + args[2] + ".")
                    .m_130940_(ChatFormatting.DARK_PURPLE));
            }
            case "warp" -> {
                // The && checks bind before ||. So the error fires when there are fewer than four
                // tokens, or when the operation is neither add nor set.
                if (args.length < 4 || !args[2].equalsIgnoreCase("add") && !args[2].equalsIgnoreCase("set")) {
                    throw error("Expected warp <player> <add|set> <amount> [PERM|TEMP].");
                }
                var add = args[2].equalsIgnoreCase("add");
                var amount = number(args[3], add ? -100 : 0, add ? 100 : Integer.MAX_VALUE);
                // A kind is read only when there are exactly five tokens; otherwise rawKind is
                // empty and the kind falls to STICKY.
                var rawKind = args.length == 5 ? args[4] : "";
                var kind = rawKind.equalsIgnoreCase("PERM") ? PlayerKnowledge.WarpKind.PERMANENT
                    : rawKind.equalsIgnoreCase("TEMP") ? PlayerKnowledge.WarpKind.TEMPORARY
                    : PlayerKnowledge.WarpKind.STICKY;
                var feedback = new WarpFeedback();
                knowledge.update(target, target.m_217043_()::m_188503_, entry -> {
                    if (add) entry.changeWarp(kind, amount);
                    else entry.setWarp(kind, amount);
                    return true;
                }, feedback);
                // Only add sends a gain notice through the feedback. set reports the resulting
                // balance from the same feedback object.
                if (add) feedback.notify(target, kind);
                var message = add
                    ? " added " + feedback.delta(kind) + " warp to your total."
                    : " set your warp to " + feedback.balance(kind);
                KnowledgeSync.flushBeforeScreen(target);
                target.m_213846_(Component.m_237113_(source.m_81368_() + message).m_130940_(ChatFormatting.DARK_PURPLE));
            }
            default -> throw error("Invalid action. Use /thaumcraft help.");
        }
        source.m_288197_(() -> Component.m_237113_("Success!").m_130940_(ChatFormatting.DARK_PURPLE), false);
        return 1;
    }

    /**
     * Returns an unmodifiable list of the completions made. The warp config flag is passed to
     * every completion call.
     */
    static java.util.List<ResearchProgression.Completion> research(PlayerKnowledge knowledge, String research) {
        var progression = ResearchCatalogs.progression();
        var noWarp = TCConfig.SERVER.disableWarp.get();
        if (research.equalsIgnoreCase("reset")) {
            // The markers are copied first, so forgetting a key does not change the collection
            // being looped over. Automatic research is then unlocked again.
            for (var key : List.copyOf(knowledge.researchMarkers())) knowledge.forgetResearch(key);
            return progression.unlockAutomatic(knowledge, noWarp);
        }
        var completed = new ArrayList<ResearchProgression.Completion>();
        if (research.equalsIgnoreCase("all")) {
            for (var entry : ResearchCatalogs.catalog().all()) {
                if (ResearchCatalogs.enabled(entry)) {
                    progression.completeTrusted(knowledge, entry.key(), noWarp).ifPresent(completed::add);
                }
            }
        } else {
            // This is a depth-first walk using a stack, and the requested key is completed before
            // its own links. For example, X with parents [A, B] completes X, then A and A's links,
            // then B.
            var pending = new ArrayDeque<String>();
            pending.push(research);
            while (!pending.isEmpty()) {
                var key = pending.pop();
                // Keys the player already has are skipped, and their links are not expanded.
                if (knowledge.researchMarkers().contains(key)) continue;
                progression.completeTrusted(knowledge, key, noWarp).ifPresent(completed::add);
                ResearchCatalogs.catalog().find(key).filter(ResearchCatalogs::enabled).ifPresent(entry -> {
                    var parents = new ArrayList<>(entry.parents());
                    parents.addAll(entry.hiddenParents());
                    parents.addAll(entry.siblings());
                    // Pushed in reverse so the links are popped in their listed order.
                    for (var index = parents.size() - 1; index >= 0; index--) pending.push(parents.get(index));
                });
            }
        }
        return List.copyOf(completed);
    }

    /**
     * Both a parse failure and an out-of-range value give the same bounds message. For example,
     * "abc" or 101 with bounds -100 to 100 gives "Number must be between -100 and 100."
     */
    private static int number(String rawValue, int minimum, int maximum) throws CommandSyntaxException {
        try {
            var number = Integer.parseInt(rawValue);
            if (number >= minimum && number <= maximum) return number;
        } catch (NumberFormatException ignored) {
        }
        throw error("Number must be between " + minimum + " and " + maximum + ".");
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.m_237113_(message)).create();
    }
}
