/*
 * Debug commands for warp. show prints each player's three warp kinds, their total, the counter
 * and whether events are allowed now. force fires a chosen warp event at a given strength through
 * WarpEvents.force on players who have warp. verify sweeps WarpEventCatalog over every roll from 0
 * to 99. Player data comes from KnowledgeSavedData snapshots, and the NONE event is kept out of
 * both suggestions and parsing.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.content.WarpEventCatalog;
import vellenix.content.WarpEventRules;
import vellenix.content.WarpEvents;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/** Debug subcommands under "warp" for players' warp and the warp events it sets off. */
class WarpDebugCommands {
    private WarpDebugCommands() {
    }

    /**
     * Builds "verify", "<targets>" (each player's warp) and "<targets> force <event> <strength>",
     * which sets the event off at once for players with warp, without the pulse. The player forms
     * return the number of players they show or affect.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        // Brigadier limits strength to 10 through 100 inclusive, so force never sees a value
        // outside that range.
        return Commands.m_82127_("warp")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                .executes(WarpDebugCommands::show)
                .then(Commands.m_82127_("force").then(Commands.m_82129_("event", StringArgumentType.word())
                    .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(Arrays.stream(WarpEventRules.Event.values())
                        .filter(event -> event != WarpEventRules.Event.NONE).map(event -> event.name().toLowerCase(Locale.ROOT)), builder))
                    .then(Commands.m_82129_("strength", IntegerArgumentType.integer(10, 100)).executes(WarpDebugCommands::force)))));
    }

    /**
     * A player without a knowledge record gets an error line and is skipped, so the count can be
     * lower than the number of targets.
     */
    private static int show(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        KnowledgeSavedData data = KnowledgeSavedData.get(context.getSource().m_81377_());
        int shown = 0;
        for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
            Optional<PlayerKnowledge> knowledge = data.snapshot(player.m_20148_());
            if (knowledge.isEmpty()) {
                context.getSource().m_81352_(Component.m_237113_(player.m_6302_() + " has no knowledge record"));
                continue;
            }
            PlayerKnowledge warp = knowledge.get();
            String message = player.m_6302_() + ": permanent=" + warp.warp(PlayerKnowledge.WarpKind.PERMANENT)
                + " sticky=" + warp.warp(PlayerKnowledge.WarpKind.STICKY)
                + " temporary=" + warp.warp(PlayerKnowledge.WarpKind.TEMPORARY)
                + " total=" + warp.totalWarp() + " counter=" + warp.warpCounter()
                + "; events " + (WarpEvents.effectsAllowed(player) ? "possible" : "held off");
            context.getSource().m_288197_(() -> Component.m_237113_(message), false);
            shown++;
        }
        return shown;
    }

    private static int force(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String name = StringArgumentType.getString(context, "event");
        // Names are matched case-insensitively with NONE excluded, so typing "none" reports an
        // unknown warp event.
        Optional<WarpEventRules.Event> event = Arrays.stream(WarpEventRules.Event.values())
            .filter(value -> value != WarpEventRules.Event.NONE && value.name().equalsIgnoreCase(name)).findFirst();
        if (event.isEmpty()) {
            context.getSource().m_81352_(Component.m_237113_("Unknown warp event " + name));
            return 0;
        }
        int strength = IntegerArgumentType.getInteger(context, "strength");
        KnowledgeSavedData data = KnowledgeSavedData.get(context.getSource().m_81377_());
        int forced = 0;
        for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
            // force skips a player without warp, so say so rather than report an event that never ran.
            if (data.snapshot(player.m_20148_()).map(knowledge -> knowledge.totalWarp() <= 0).orElse(true)) {
                // A missing knowledge record also lands here through orElse(true), as does a total
                // warp of zero or less.
                context.getSource().m_81352_(Component.m_237113_(player.m_6302_() + " has no warp"));
                continue;
            }
            // force is called once per player with the same event and strength. The reported count
            // is the number of players it ran on, not a count of effects seen.
            WarpEvents.force(player, event.get(), strength);
            String message = "Forced warp event " + event.get().name().toLowerCase(Locale.ROOT) + " at strength " + strength
                + " on " + player.m_6302_();
            context.getSource().m_288197_(() -> Component.m_237113_(message), false);
            forced++;
        }
        return forced;
    }

    /**
     * A check that triggers rolls 0 to 99 for its event; every roll must pick an enabled event,
     * or a triggered check would do nothing.
     */
    private static int verify(CommandSourceStack source) {
        // Only the literal string "thaumcraft:none" fails a roll; any other string the catalog
        // returns is accepted.
        for (int roll = 0; roll < 100; roll++) {
            String event = WarpEventCatalog.choose(roll);
            if (event.equals("thaumcraft:none")) {
                source.m_81352_(Component.m_237113_("Warp check failed: roll " + roll + " picks no event"));
                return 0;
            }
        }
        source.m_288197_(() -> Component.m_237113_("Warp checks passed: every roll from 0 to 99 picks an event."), false);
        return 1;
    }
}
