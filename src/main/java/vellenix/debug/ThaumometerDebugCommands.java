/*
 * Debug commands for the thaumometer. The targets form reports which hand holds one and what its
 * lens would show on each player's current selection. verify checks the registered item's class,
 * its stack size and its use duration against the scan length. Lens aspects depend on the player's
 * stored knowledge having scanned the target's kind and identity. The targets form counts players
 * whose lens shows aspects, and verify returns 1 or 0.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.AspectAmounts;
import vellenix.content.NodeJarData;
import vellenix.content.TCItems;
import vellenix.content.ThaumometerItem;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetSelector;

/** Debug subcommands under "thaumometer" for the thaumometer item and what its lens shows. */
class ThaumometerDebugCommands {
    /** ServerScanSession's default scan length, in game ticks. */
    private static final int SCAN_TICKS = 20;

    private ThaumometerDebugCommands() {
    }

    /**
     * Builds "verify" and "<targets>". The targets form prints, for each player, the hand holding a
     * thaumometer and what its lens shows (aspects only for a target that player has scanned, as
     * ThaumometerLens sends them); it returns the number of players whose lens shows aspects.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("thaumometer")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(context -> {
                KnowledgeSavedData data = KnowledgeSavedData.get(context.getSource().m_81377_());
                Item thaumometer = TCItems.THAUMOMETER.get();
                int showing = 0;
                for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
                    // The main hand is tested first, so a player holding a thaumometer in both
                    // hands is reported as main hand.
                    String hand = player.m_21205_().m_150930_(thaumometer) ? "holds a thaumometer in the main hand"
                        : player.m_21206_().m_150930_(thaumometer) ? "holds a thaumometer in the off hand" : "holds no thaumometer";
                    Optional<ScanTargetSelector.Selection> selection = ScanTargetSelector.select(player);
                    Optional<PlayerKnowledge> knowledge = data.snapshot(player.m_20148_());
                    // Aspects show only for a scanned target. When the selection has a node, the
                    // node jar data's aspects replace the target's own.
                    Optional<AspectAmounts> shown = selection.filter(s -> scanned(knowledge, s.target()))
                        .map(s -> s.node().map(NodeJarData::aspects).orElseGet(s.target()::aspects));
                    String message = player.m_6302_() + " " + hand + "; lens on "
                        + selection.map(s -> s.name().getString() + " (" + s.target().identity().orElse("no identity") + ")").orElse("nothing")
                        + ": " + shown.map(amounts -> AspectDebugCommands.values(amounts).toString()).orElse(selection.isPresent() ? "not scanned" : "-");
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    if (shown.isPresent()) showing++;
                }
                return showing;
            }));
    }

    /**
     * The registered thaumometer is the thaumometer item, comes one to a stack, and its use lasts
     * longer than a scan, so only letting go or the scan ending stops it.
     */
    private static int verify(CommandSourceStack source) {
        Item item = TCItems.THAUMOMETER.get();
        ItemStack stack = new ItemStack(item);
        // The tests run in order and the first problem wins: item class, then a max stack size of
        // exactly 1, then a use duration strictly greater than SCAN_TICKS. A duration of 20 fails
        // and 21 passes.
        String problem = !(item instanceof ThaumometerItem) ? "the registered thaumometer is " + item.getClass().getName()
            : stack.m_41741_() != 1 ? "it stacks to " + stack.m_41741_()
            : item.m_8105_(stack) <= SCAN_TICKS ? "its use lasts " + item.m_8105_(stack) + " ticks, not longer than a "
                + SCAN_TICKS + "-tick scan"
            : null;
        if (problem != null) {
            source.m_81352_(Component.m_237113_("Thaumometer check failed: " + problem));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Thaumometer checks passed: one to a stack, used for "
            + item.m_8105_(stack) + " ticks against a " + SCAN_TICKS + "-tick scan."), false);
        return 1;
    }

    /**
     * A target without identity, or a player without a knowledge record, counts as not scanned.
     */
    private static boolean scanned(Optional<PlayerKnowledge> knowledge, ScanTarget target) {
        return knowledge.isPresent() && target.identity().filter(identity -> knowledge.get().scanned(target.kind(), identity)).isPresent();
    }
}
