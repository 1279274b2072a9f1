/*
 * Registers the "knowledge" branch, which has a per-player readout of the stored record and a
 * store-wide round-trip check. For each target, the readout takes a snapshot and a revision from
 * KnowledgeSavedData and flattens the snapshot into one text line through describe. The check
 * saves the whole store into a fresh tag and loads that tag into a second instance with the
 * server's aspect catalog. It then compares each online player's snapshot from the two instances.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.sync.KnowledgeTransfer;

/** Debug subcommands under "knowledge" for the players' stored knowledge. */
class KnowledgeDebugCommands {
    private KnowledgeDebugCommands() {
    }

    /**
     * Builds "verify" and "<targets>". The targets form returns the number of players shown, so a
     * player without a record counts for nothing.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("knowledge")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(context -> {
                // The store is fetched once per run and shared by every target in the loop.
                KnowledgeSavedData data = KnowledgeSavedData.get(context.getSource().m_81377_());
                int shown = 0;
                for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
                    Optional<PlayerKnowledge> knowledge = data.snapshot(player.m_20148_());
                    if (knowledge.isEmpty()) {
                        context.getSource().m_81352_(Component.m_237113_(player.m_6302_() + " has no knowledge record"));
                        continue;
                    }
                    // The revision is read separately from the snapshot, under the same player id.
                    String message = player.m_6302_() + " (revision " + data.revision(player.m_20148_()) + "): "
                        + describe(knowledge.get());
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    shown++;
                }
                // If no target has a record, the command returns 0 even though it ran, and each
                // missing player has been reported.
                return shown;
            }));
    }

    /**
     * The store must hold a record for every online player (login creates it), and what it saves
     * must load back unchanged. An unreadable file fails the first check, since it is kept
     * without records.
     */
    private static int verify(CommandSourceStack source) {
        KnowledgeSavedData data = KnowledgeSavedData.get(source.m_81377_());
        // Saving into an empty tag and loading it straight back tests the save format in memory.
        // The comparison runs against this second instance, not against data.
        KnowledgeSavedData reloaded = KnowledgeSavedData.load(data.m_7176_(new CompoundTag()), TCAspects.catalog());
        int checked = 0;
        // Only online players are compared. Records of offline players go through the save and
        // load but are never checked.
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            Optional<PlayerKnowledge> stored = data.snapshot(player.m_20148_());
            if (stored.isEmpty()) {
                source.m_81352_(Component.m_237113_("Knowledge check failed: " + player.m_6302_() + " has no record"));
                return 0;
            }
            // Snapshots compare every part of the knowledge by value, in order.
            Optional<KnowledgeTransfer.Snapshot> back = reloaded.snapshot(player.m_20148_()).map(KnowledgeTransfer.Snapshot::of);
            if (!back.equals(Optional.of(KnowledgeTransfer.Snapshot.of(stored.get())))) {
                source.m_81352_(Component.m_237113_("Knowledge check failed: " + player.m_6302_() + " reads back as "
                    + back.map(KnowledgeTransfer.Snapshot::toString).orElse("nothing")));
                return 0;
            }
            checked++;
        }
        // The count is copied into a final local so the message supplier can capture it.
        int total = checked;
        source.m_288197_(() -> Component.m_237113_("Knowledge checks passed: " + total
            + " online players have a record that saves and loads unchanged."), false);
        return 1;
    }

    private static String describe(PlayerKnowledge knowledge) {
        // LinkedHashMap keeps entries in the order knownAspects and ScanKind.values() yield them,
        // so one record prints the same way each time.
        Map<String, Integer> aspects = new LinkedHashMap<>();
        knowledge.knownAspects().forEach((aspect, amount) -> aspects.put(aspect.tag(), amount));
        Map<String, Integer> scans = new LinkedHashMap<>();
        // Scans are summed up as a key count per kind, not as the keys themselves. A kind with no
        // keys shows 0.
        for (PlayerKnowledge.ScanKind kind : PlayerKnowledge.ScanKind.values()) scans.put(kind.name(), knowledge.scannedKeys(kind).size());
        return "aspects=" + aspects + "; research=" + knowledge.researchMarkers() + "; scans=" + scans
            + "; warp permanent=" + knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT)
            + " sticky=" + knowledge.warp(PlayerKnowledge.WarpKind.STICKY)
            + " temporary=" + knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY)
            + " counter=" + knowledge.warpCounter();
    }
}
