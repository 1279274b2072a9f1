/*
 * Debug commands that drive the server-side scan of what a player looks at. The bare form runs a
 * zero-length ServerScanSession and reports how it ends. verify replays the scan directly on
 * ScanProgress and checks that a successful scan leaves the target KNOWN. Targets come from
 * ScanTargetSelector.resolve, knowledge from KnowledgeSavedData and rules from ResearchCatalogs.
 * Each form returns the number of players that reached its success state.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ScanProgress;
import vellenix.research.ScanRules;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetSelector;
import vellenix.research.ServerScanSession;

/** Debug subcommands under "scan_session" for the thaumometer's continuous scan. */
class ScanSessionDebugCommands {
    private ScanSessionDebugCommands() {
    }

    /**
     * Builds "<targets>", which runs a whole scan session at once on what each player looks at (a
     * session with no duration completes on its first look, and its result is committed as a held
     * thaumometer's would be), and "verify <targets>". Both return the number of players for whom
     * they succeed.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("scan_session")
            .then(Commands.m_82127_("verify").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                .executes(context -> {
                    int passed = 0;
                    for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) passed += verify(context.getSource(), player);
                    return passed;
                })))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(context -> {
                int completed = 0;
                for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
                    ServerScanSession session = new ServerScanSession(player, () -> ScanTargetSelector.resolve(player), 0);
                    ScanProgress.State begun = session.begin();
                    // Only a begin that returns SCANNING is ticked. Any other begin state, such as
                    // KNOWN, becomes the final state with no result and no clue.
                    ServerScanSession.Update update = begun == ScanProgress.State.SCANNING ? session.tick()
                        : new ServerScanSession.Update(begun, Optional.empty());
                    String message = player.m_6302_() + ": " + update.state()
                        + update.result().map(ScanSessionDebugCommands::describe).orElse("")
                        + update.clue().map(key -> "; clue " + key).orElse("");
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    // Only COMPLETED counts, so a session ending in any other state adds nothing
                    // to the returned count.
                    if (update.state() == ScanProgress.State.COMPLETED) completed++;
                }
                return completed;
            }));
    }

    /**
     * A scan that succeeds is remembered, so the same target then has nothing left to teach and a
     * new session on it stops at KNOWN. Checked on a copy of the knowledge, which is not committed.
     */
    private static int verify(CommandSourceStack source, ServerPlayer player) {
        Optional<ScanTarget> aimed = ScanTargetSelector.resolve(player);
        Optional<PlayerKnowledge> stored = KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_());
        // Aim is tested first, so a player with neither a target nor a record is reported as
        // looking at nothing.
        if (aimed.isEmpty() || stored.isEmpty()) {
            source.m_81352_(Component.m_237113_("Scan session check failed: " + player.m_6302_()
                + (aimed.isEmpty() ? " looks at nothing scannable" : " has no knowledge record")));
            return 0;
        }
        ScanTarget target = aimed.get();
        PlayerKnowledge knowledge = stored.get();
        ScanRules rules = ResearchCatalogs.rules();
        // The dimension id string and the first argument 0 are the same for every begin and
        // observe below, so the second look sees the target unchanged.
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        ScanProgress progress = new ScanProgress(0, rules);
        ScanProgress.State state = progress.begin(0, dimension, target, knowledge);
        String result = state.name();
        if (state == ScanProgress.State.SCANNING) {
            // A begin other than SCANNING, such as KNOWN, skips the scan and passes with that
            // state as the result. A begin of SCANNING must complete on its first observe.
            state = progress.observe(0, dimension, target, knowledge);
            if (state != ScanProgress.State.COMPLETED) {
                source.m_81352_(Component.m_237113_("Scan session check failed: " + player.m_6302_()
                    + "'s scan of an unchanged target ends " + state));
                return 0;
            }
            // completeWithClue is given the snapshot, the configured aspect pool soft cap and the
            // player's random source. Only the scan result is kept and the clue is dropped. The
            // KNOWN check below relies on this call recording the scan in the knowledge object.
            ScanRules.Result scan = target.completeWithClue(knowledge, TCAspects.catalog(), PlayerKnowledge.ScanMode.THAUMOMETER,
                TCConfig.SERVER.aspectPoolSoftCap.get(), rules, player.m_217043_()::m_188503_).scan();
            result = "COMPLETED" + describe(scan);
            // A fresh ScanProgress is used so nothing from the first scan carries over; only the
            // updated knowledge can make it return KNOWN.
            ScanProgress.State again = new ScanProgress(0, rules).begin(0, dimension, target, knowledge);
            // Only a SUCCESS status is held to this rule. Any other status passes, with its result
            // printed.
            if (scan.status() == ScanRules.Status.SUCCESS && again != ScanProgress.State.KNOWN) {
                source.m_81352_(Component.m_237113_("Scan session check failed: " + player.m_6302_()
                    + " could scan " + target.identity().orElse("(no identity)") + " again after a successful scan (" + again + ")"));
                return 0;
            }
        }
        String message = "Scan session check passed: " + player.m_6302_() + " scanning "
            + target.identity().orElse("(no identity)") + " ends " + result;
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    /**
     * Builds text such as " SUCCESS (key); <tag> +2 (pool 5, discovered)". It holds the status,
     * the optional message key, then each reward's aspect tag, gain and pool, and marks
     * discoveries.
     */
    private static String describe(ScanRules.Result result) {
        StringBuilder text = new StringBuilder(" ").append(result.status());
        result.message().ifPresent(key -> text.append(" (").append(key).append(')'));
        for (ScanRules.Reward reward : result.rewards()) {
            text.append("; ").append(reward.aspect().tag()).append(" +").append(reward.gained())
                .append(" (pool ").append(reward.pool()).append(reward.discovery() ? ", discovered)" : ")");
        }
        return text.toString();
    }
}
