/*
 * Pushes each player's knowledge to their client whenever it has changed. SENT remembers, per
 * player, the store and revision last sent; flush compares against it and sends transfer frames
 * only on a difference. Login clears the entry so a new connection always gets a full copy, logout
 * drops it, and the end of each server tick flushes every player. flushBeforeScreen runs the same
 * flush on demand.
 */
package vellenix.research;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.TCNetwork;
import vellenix.research.sync.KnowledgeTransfer;

/**
 * Keeps each client's copy of its own knowledge current. Changed knowledge goes out at the end of
 * every server tick; flushBeforeScreen sends it at once, so the message or screen that follows
 * already sees it. Knowledge is compared by store and revision, so unchanged knowledge is never
 * sent twice. Runs on the server thread only.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class KnowledgeSync {
    /** A new world's store starts its revisions again, so the store is part of what was sent. */
    private record Sent(KnowledgeSavedData data, long revision) {}

    /**
     * A plain HashMap shared by all handlers; only the server thread touches it.
     */
    private static final Map<UUID, Sent> SENT = new HashMap<>();

    private KnowledgeSync() {}

    public static void flushBeforeScreen(ServerPlayer player) {
        flush(player);
    }

    /** Low priority: KnowledgeSavedData.login has run its bootstrap by then, so the first copy includes it. */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // A new connection has no copy yet, whatever the last one was sent.
            SENT.remove(player.m_20148_());
            flush(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Only the END phase flushes, so changes made during the tick go out in the same tick; an
        // unchanged player costs one lookup.
        if (event.phase == TickEvent.Phase.END) event.getServer().m_6846_().m_11314_().forEach(KnowledgeSync::flush);
    }

    /** A player with no knowledge yet (or an unreadable store) has nothing to send. */
    private static void flush(ServerPlayer player) {
        UUID id = player.m_20148_();
        KnowledgeSavedData data = KnowledgeSavedData.get(player.m_20194_());
        long revision = data.revision(id);
        Sent last = SENT.get(id);
        // The store is compared by identity, so a new store object is resent even when its
        // revision number matches the old one.
        if (last != null && last.data() == data && last.revision() == revision) return;
        Optional<PlayerKnowledge> knowledge = data.snapshot(id);
        // Nothing is recorded when there is no knowledge, so the check repeats each tick until
        // some exists.
        if (knowledge.isEmpty()) return;
        for (KnowledgeTransfer.Frame frame : KnowledgeTransfer.frames(id, knowledge.get())) TCNetwork.send(player, frame);
        // The entry is recorded only after every frame has been sent.
        SENT.put(id, new Sent(data, revision));
    }
}
