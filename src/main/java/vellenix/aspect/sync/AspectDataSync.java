/*
 * Turns the server's captured aspect data into numbered network frames and sends them on each
 * datapack sync. datapackSync picks the recipients and encodes once under a fresh revision. It
 * then sends every frame to each player in index order, which the client's receiver requires.
 */
package vellenix.aspect.sync;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import net.minecraftforge.event.OnDatapackSyncEvent;

import vellenix.VelleNix;
import vellenix.network.AspectDataFrame;
import vellenix.network.TCNetwork;

/**
 * Sends the server's aspect data to each player as they join and to everyone after a reload,
 * where Forge syncs the datapacks, so each client rebuilds the calculation the server uses.
 */
public final class AspectDataSync {
    /** A new revision each sync, so a client never takes a resent transfer for one it has complete. */
    private static final AtomicInteger revisions = new AtomicInteger();

    private AspectDataSync() {}

    /**
     * A null player is the sync after /reload, for everyone. The frames are made once for all:
     * the delta depends only on the server's data. Data too large to send is logged and not
     * sent, so the server keeps running and its clients show no aspects.
     */
    public static void datapackSync(OnDatapackSyncEvent event) {
        // copyOf takes a fixed list of the players online at this moment.
        var players = event.getPlayer() != null ? List.of(event.getPlayer()) : List.copyOf(event.getPlayerList().m_11314_());
        if (players.isEmpty()) return;
        List<AspectDataFrame> frames;
        try {
            // The revision is drawn before encoding, so a failed encode still uses up a number.
            frames = frames(revisions.incrementAndGet());
        } catch (RuntimeException error) {
            VelleNix.LOGGER.error("Cannot send Thaumcraft aspect data to clients", error);
            return;
        }
        for (var player : players)
            for (var frame : frames) TCNetwork.send(player, frame);
    }

    /** The frames of the current snapshot's delta against the bundled copies, in sending order. */
    private static List<AspectDataFrame> frames(int revision) {
        // Only what differs from the copies bundled with the mod is sent, together with the
        // server's inference settings.
        var parts = AspectDataTransfer.encode(AspectInputDelta.of(ServerAspectData.snapshot(), BundledAspectData.all(), InferenceSettings.server()));
        // Every frame carries the same revision and total count, and the receiver checks both
        // frame by frame.
        return IntStream.range(0, parts.size()).mapToObj(i -> new AspectDataFrame(true, revision, i, parts.size(), parts.get(i))).toList();
    }
}
