/*
 * Registers debug commands that look up one research entry by key and print its catalog fields,
 * and that check every online player's saved knowledge against the catalog's automatic research.
 * Both read the catalog and progression from ResearchCatalogs when the command runs. verify reads
 * per-player knowledge from KnowledgeSavedData snapshots. Each command returns 1 on success and 0
 * on its first failure.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchProgression;

/** Debug subcommands under "research" for the research catalog in force and the players' progress in it. */
class ResearchDebugCommands {
    private ResearchDebugCommands() {
    }

    /** Builds "verify" and a bare "<key>" form; the key form succeeds when the catalog has the key. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("research")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("key", StringArgumentType.word()).executes(context -> {
                String key = StringArgumentType.getString(context, "key");
                // The lookup is exact. A miss prints the key and returns 0, so the command's
                // result tells whether the key exists.
                Optional<ResearchDefinition> found = ResearchCatalogs.catalog().find(key);
                if (found.isEmpty()) {
                    context.getSource().m_81352_(Component.m_237113_("Unknown research " + key));
                    return 0;
                }
                ResearchDefinition entry = found.get();
                // Flags are sorted by name so the printed list keeps one order whatever the set's
                // iteration order. The mirror part is appended only when the reference names a
                // target.
                String message = entry.key() + " in " + entry.category() + " from " + entry.modId()
                    + (ResearchCatalogs.enabled(entry) ? "" : " (disabled)")
                    + "; flags=" + entry.flags().stream().map(Enum::name).sorted().toList()
                    + "; parents=" + entry.parents() + " hidden=" + entry.hiddenParents() + " any=" + entry.parentsAny()
                    + "; siblings=" + entry.siblings() + "; aspects=" + entry.aspects()
                    + "; complexity=" + entry.complexity() + "; warp=" + entry.warp()
                    + entry.reference().target().map(target -> "; mirror of " + target).orElse("");
                context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                return 1;
            }));
    }

    /**
     * Every login unlocks the enabled automatic research, so no online player may lack one.
     */
    private static int verify(CommandSourceStack source) {
        KnowledgeSavedData data = KnowledgeSavedData.get(source.m_81377_());
        ResearchProgression progression = ResearchCatalogs.progression();
        int players = 0;
        // The loop stops at the first player missing automatic research and returns 0, so the
        // failure names only that player.
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            Optional<PlayerKnowledge> knowledge = data.snapshot(player.m_20148_());
            // A player with no knowledge record counts as missing nothing. Such a player passes
            // the check but is not counted in players.
            List<String> missing = knowledge.map(progression::missingAutomatic).orElse(List.of());
            if (!missing.isEmpty()) {
                source.m_81352_(Component.m_237113_("Research check failed: " + player.m_6302_()
                    + " lacks automatic research " + missing));
                return 0;
            }
            if (knowledge.isPresent()) players++;
        }
        // The count is copied to a local that never changes because the message is built inside a
        // lambda, which cannot capture the mutated players.
        int total = players;
        // This counts the whole catalog, not only automatic entries. For example, 2 online players
        // with records and a 120-entry catalog print "2 players ... of 120 entries".
        int entries = ResearchCatalogs.catalog().all().size();
        source.m_288197_(() -> Component.m_237113_("Research checks passed: " + total + " players hold every automatic research of "
            + entries + " entries."), false);
        return 1;
    }
}
