package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.KnowledgeSync;
import vellenix.research.PlayerKnowledge;
import vellenix.research.sync.KnowledgeTransfer;

/** Debug subcommands under "knowledge_sync" for the copy of their knowledge that clients hold. */
class KnowledgeSyncDebugCommands {
    private KnowledgeSyncDebugCommands() {
    }

    /**
     * Builds "verify" and "<targets>". The targets form sends each player's knowledge now, as
     * before a screen opens (nothing goes out when the client is already current), and returns
     * the number of players with knowledge.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("knowledge_sync")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("targets", EntityArgument.m_91470_()).executes(context -> {
                KnowledgeSavedData data = KnowledgeSavedData.get(context.getSource().m_81377_());
                int synced = 0;
                for (ServerPlayer player : EntityArgument.m_91477_(context, "targets")) {
                    Optional<PlayerKnowledge> knowledge = data.snapshot(player.m_20148_());
                    if (knowledge.isEmpty()) {
                        context.getSource().m_81352_(Component.m_237113_(player.m_6302_() + " has no knowledge to send"));
                        continue;
                    }
                    KnowledgeSync.flushBeforeScreen(player);
                    List<KnowledgeTransfer.Frame> frames = KnowledgeTransfer.frames(player.m_20148_(), knowledge.get());
                    int bytes = frames.stream().mapToInt(frame -> frame.data().length).sum();
                    String message = player.m_6302_() + " holds knowledge revision " + data.revision(player.m_20148_())
                        + ": " + frames.size() + " frame(s), " + bytes + " bytes";
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    synced++;
                }
                return synced;
            }));
    }

    /**
     * The frames sent for each online player's knowledge must come through the packet encoding
     * and the client's receiver as the same knowledge, and rebuild into it on the client's side.
     */
    private static int verify(CommandSourceStack source) {
        KnowledgeSavedData data = KnowledgeSavedData.get(source.m_81377_());
        int checked = 0;
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            Optional<PlayerKnowledge> knowledge = data.snapshot(player.m_20148_());
            if (knowledge.isEmpty()) continue;
            KnowledgeTransfer.Snapshot sent = KnowledgeTransfer.Snapshot.of(knowledge.get());
            KnowledgeTransfer.Receiver receiver = new KnowledgeTransfer.Receiver(player.m_20148_());
            boolean complete = false;
            for (KnowledgeTransfer.Frame frame : KnowledgeTransfer.frames(player.m_20148_(), knowledge.get())) {
                FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
                frame.encode(buffer);
                complete = receiver.accept(KnowledgeTransfer.Frame.decode(buffer));
            }
            Optional<KnowledgeTransfer.Snapshot> received = receiver.snapshot();
            if (!complete || !received.equals(Optional.of(sent))) {
                source.m_81352_(Component.m_237113_("Knowledge sync check failed: " + player.m_6302_() + " receives "
                    + received.map(KnowledgeTransfer.Snapshot::toString).orElse("no complete snapshot")));
                return 0;
            }
            // The client rebuilds knowledge against its own catalog; the server's stands in for it.
            KnowledgeTransfer.Snapshot rebuilt = KnowledgeTransfer.Snapshot.of(received.get().toKnowledge(TCAspects.catalog()));
            if (!rebuilt.equals(sent)) {
                source.m_81352_(Component.m_237113_("Knowledge sync check failed: " + player.m_6302_() + " rebuilds as " + rebuilt));
                return 0;
            }
            checked++;
        }
        int total = checked;
        source.m_288197_(() -> Component.m_237113_("Knowledge sync checks passed: " + total
            + " players' knowledge arrives and rebuilds unchanged."), false);
        return 1;
    }
}
