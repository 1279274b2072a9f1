/*
 * Debug commands that report what ScanTargetSelector picks from each targeted player's view, and
 * check that resolving the same view twice gives the same target. The bare form prints the
 * selection's name, kind, identity, continuity, aspects and any node type. verify resolves twice
 * in a row and compares the two results. Both forms add up per-player results, so the command's
 * value is the number of players who aim at something or pass.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetSelector;

/** Debug subcommands under "scan_aim" for what the thaumometer picks from where a player looks. */
class ScanAimingDebugCommands {
    private ScanAimingDebugCommands() {
    }

    /** Builds "<targets>" and "verify <targets>"; each returns the number of players it succeeds for. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("scan_aim")
            .then(Commands.m_82127_("verify").then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                .executes(context -> {
                    int passed = 0;
                    // A player who fails adds 0, so three targets with one failure return 2.
                    for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) passed += verify(context.getSource(), player);
                    return passed;
                })))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(context -> {
                int aiming = 0;
                for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
                    Optional<ScanTargetSelector.Selection> selection = ScanTargetSelector.select(player);
                    // A selection with a node gets "; node <type>" appended, and no selection
                    // prints "nothing".
                    String message = player.m_6302_() + " aims at " + selection.map(s -> s.name().getString() + ": "
                        + describe(s.target()) + s.node().map(node -> "; node " + node.type()).orElse("")).orElse("nothing");
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    if (selection.isPresent()) aiming++;
                }
                return aiming;
            }));
    }

    /**
     * A scan runs while the same target stays in sight, judged by its continuity each tick, so
     * looking at the same thing twice must give the same continuity and identity.
     */
    private static int verify(CommandSourceStack source, ServerPlayer player) {
        // The two calls run back to back with nothing between them, so any difference comes from
        // resolve itself rather than from the player moving.
        Optional<ScanTarget> first = ScanTargetSelector.resolve(player);
        Optional<ScanTarget> second = ScanTargetSelector.resolve(player);
        // Only the first result decides "nothing scannable". An empty second result after a
        // present first one is reported as a mismatch below.
        if (first.isEmpty()) {
            source.m_81352_(Component.m_237113_("Scan aim check failed: " + player.m_6302_() + " looks at nothing scannable"));
            return 0;
        }
        // identity is an Optional, so two targets that both lack an identity compare equal here.
        if (second.isEmpty() || !first.get().continuity().equals(second.get().continuity())
                || !first.get().identity().equals(second.get().identity())) {
            source.m_81352_(Component.m_237113_("Scan aim check failed: " + player.m_6302_() + " aims at "
                + describe(first.get()) + ", then at " + second.map(ScanAimingDebugCommands::describe).orElse("nothing")));
            return 0;
        }
        String message = "Scan aim check passed: " + player.m_6302_() + " holds " + describe(first.get());
        source.m_288197_(() -> Component.m_237113_(message), false);
        return 1;
    }

    /**
     * Shared by both forms. A target without identity prints "(no identity)", and the aspects are
     * formatted by AspectDebugCommands.values.
     */
    private static String describe(ScanTarget target) {
        return target.kind() + " " + target.identity().orElse("(no identity)") + " " + target.continuity()
            + " " + AspectDebugCommands.values(target.aspects());
    }
}
