/*
 * Sends one player's full knowledge to the client as a byte snapshot split into bounded frames,
 * and rebuilds it on the other side. Snapshot.of copies the knowledge into plain tags and enum
 * maps, write turns it into one byte array, and frames cuts that array into chunks of at most
 * FRAME_BYTES. Receiver.accept appends the chunks in index order until the last one arrives, then
 * parses them with Snapshot.read. toKnowledge then resolves the aspect tags against the receiver's
 * catalog. write and read must walk the fields in the same order, including the order of the
 * ScanKind and WarpKind constants.
 */
package vellenix.research.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.aspect.AspectCatalog;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchPreferences;

/**
 * Carries one player's whole knowledge to that player's client. The snapshot is written to bytes
 * and cut into frames; the client's Receiver puts the frames back together and only then replaces
 * what it had.
 */
public final class KnowledgeTransfer {
    /**
     * The largest data array a frame may carry; both frames and Receiver.accept use it, so the
     * split and the check agree.
     */
    static final int FRAME_BYTES = 30_000;
    /** With FRAME_BYTES this caps one snapshot near 1.9 MB, far above any real knowledge. */
    static final int MAX_FRAMES = 64;

    private KnowledgeTransfer() {}

    /** Frame index of count, for the player whose knowledge it carries. */
    public record Frame(UUID player, int index, int count, byte[] data) {
        /**
         * The fields are written in the same order that decode reads them back.
         */
        public void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(player);
            buffer.m_130130_(index);
            buffer.m_130130_(count);
            buffer.m_130087_(data);
        }

        public static Frame decode(FriendlyByteBuf buffer) {
            // Arguments are evaluated left to right, so the first int read becomes index and the
            // second becomes count, matching encode.
            return new Frame(buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130101_(FRAME_BYTES));
        }
    }

    /**
     * Aspects are kept by tag, so the receiving side resolves them against its own catalog.
     * Every collection keeps the knowledge's order.
     */
    public record Snapshot(Map<String, Integer> aspects, Set<String> research, Map<PlayerKnowledge.ScanKind, Set<String>> scans,
                           Map<PlayerKnowledge.WarpKind, Integer> warp, int warpCounter, Map<String, String> guidance,
                           ResearchPreferences preferences) {
        public static Snapshot of(PlayerKnowledge knowledge) {
            var aspects = new LinkedHashMap<String, Integer>();
            // The tag is the key that toKnowledge later hands to catalog.require.
            knowledge.knownAspects().forEach((aspect, amount) -> aspects.put(aspect.tag(), amount));
            var scans = new EnumMap<PlayerKnowledge.ScanKind, Set<String>>(PlayerKnowledge.ScanKind.class);
            // Every kind gets an entry, even an empty one, and the sets are copied into new sets,
            // so later changes to the knowledge do not reach the snapshot.
            for (var kind : PlayerKnowledge.ScanKind.values()) scans.put(kind, new LinkedHashSet<>(knowledge.scannedKeys(kind)));
            var warp = new EnumMap<PlayerKnowledge.WarpKind, Integer>(PlayerKnowledge.WarpKind.class);
            for (var kind : PlayerKnowledge.WarpKind.values()) warp.put(kind, knowledge.warp(kind));
            return new Snapshot(aspects, new LinkedHashSet<>(knowledge.researchMarkers()), scans, warp, knowledge.warpCounter(),
                new LinkedHashMap<>(knowledge.guidance()), knowledge.researchPreferences());
        }

        /** A tag the catalog lacks throws, as the two sides then disagree on the aspects. */
        public PlayerKnowledge toKnowledge(AspectCatalog catalog) {
            var knowledge = new PlayerKnowledge(catalog);
            aspects.forEach((tag, amount) -> knowledge.setPool(catalog.require(tag), (int) amount));
            research.forEach(knowledge::rememberResearch);
            scans.forEach((kind, entries) -> entries.forEach(entry -> knowledge.rememberScan(kind, entry)));
            warp.forEach(knowledge::setWarp);
            knowledge.setWarpCounter(warpCounter);
            guidance.forEach(knowledge::rememberGuidance);
            knowledge.researchPreferences(preferences);
            // A new PlayerKnowledge always knows the base primals; one the snapshot lacks is taken
            // out again so the copy matches the sender.
            var known = aspects.keySet().stream().map(catalog::require).toList();
            return knowledge.aspectView(known::contains);
        }

        byte[] write() {
            var bytes = new ByteArrayOutputStream();
            try (var out = new DataOutputStream(bytes)) {
                // Each map or set is written as an int count followed by its entries, and writeUTF
                // puts a two-byte length before each string.
                out.writeInt(aspects.size());
                for (var entry : aspects.entrySet()) { out.writeUTF(entry.getKey()); out.writeInt(entry.getValue()); }
                strings(out, research);
                // Kinds are written in constant order with no names, so reordering or adding a
                // constant on only one side breaks reading on the other; a missing kind is written
                // as an empty count.
                for (var kind : PlayerKnowledge.ScanKind.values()) strings(out, scans.getOrDefault(kind, Set.of()));
                // A missing warp kind is sent as 0.
                for (var kind : PlayerKnowledge.WarpKind.values()) out.writeInt(warp.getOrDefault(kind, 0));
                out.writeInt(warpCounter);
                out.writeInt(guidance.size());
                for (var entry : guidance.entrySet()) { out.writeUTF(entry.getKey()); out.writeUTF(entry.getValue()); }
                // The preferences travel as a single int, which read passes to
                // ResearchPreferences.unpack.
                out.writeInt(preferences.packed());
            } catch (IOException e) {
                // A memory stream does not fail on I/O, so only an encoding failure reaches this
                // point, such as a string whose encoded form exceeds 65535 bytes.
                throw new UncheckedIOException(e);
            }
            return bytes.toByteArray();
        }

        /** Truncated or trailing bytes and negative counts throw. */
        static Snapshot read(byte[] data) {
            try (var in = new DataInputStream(new ByteArrayInputStream(data))) {
                var aspects = new LinkedHashMap<String, Integer>();
                // count rejects a negative value; a huge positive one just runs into the end of
                // the data and is reported as truncated.
                for (int i = count(in); i > 0; i--) aspects.put(in.readUTF(), in.readInt());
                var research = strings(in);
                var scans = new EnumMap<PlayerKnowledge.ScanKind, Set<String>>(PlayerKnowledge.ScanKind.class);
                for (var kind : PlayerKnowledge.ScanKind.values()) scans.put(kind, strings(in));
                var warp = new EnumMap<PlayerKnowledge.WarpKind, Integer>(PlayerKnowledge.WarpKind.class);
                for (var kind : PlayerKnowledge.WarpKind.values()) warp.put(kind, in.readInt());
                int warpCounter = in.readInt();
                var guidance = new LinkedHashMap<String, String>();
                for (int i = count(in); i > 0; i--) guidance.put(in.readUTF(), in.readUTF());
                var preferences = ResearchPreferences.unpack(in.readInt());
                // On an in-memory stream, available is the number of unread bytes, so leftover
                // data counts as malformed and is not ignored.
                if (in.available() > 0) throw new IllegalArgumentException("Trailing bytes after knowledge snapshot");
                return new Snapshot(aspects, research, scans, warp, warpCounter, guidance, preferences);
            } catch (IOException e) {
                // readInt and readUTF report a short array, or a malformed string, with an
                // IOException, which is passed on as IllegalArgumentException like the other
                // format errors.
                throw new IllegalArgumentException("Truncated knowledge snapshot", e);
            }
        }

        private static void strings(DataOutputStream out, Set<String> values) throws IOException {
            out.writeInt(values.size());
            for (var value : values) out.writeUTF(value);
        }

        private static Set<String> strings(DataInputStream in) throws IOException {
            var values = new LinkedHashSet<String>();
            // A duplicate string in the data collapses into one entry instead of failing.
            for (int i = count(in); i > 0; i--) values.add(in.readUTF());
            return values;
        }

        private static int count(DataInputStream in) throws IOException {
            int count = in.readInt();
            if (count < 0) throw new IllegalArgumentException("Negative count in knowledge snapshot");
            return count;
        }
    }

    /** The frames that carry this knowledge to the player's client, in sending order. */
    public static List<Frame> frames(UUID player, PlayerKnowledge knowledge) {
        byte[] data = Snapshot.of(knowledge).write();
        // An empty snapshot cannot happen (the counts are always written), so there is at least one frame.
        int count = (data.length + FRAME_BYTES - 1) / FRAME_BYTES;
        // The size is refused before any frame is built, so either every frame goes out or none
        // does.
        if (count > MAX_FRAMES) throw new IllegalStateException("Knowledge of " + player + " is too large to send");
        var frames = new ArrayList<Frame>();
        // Each slice stops at data.length, so only the last frame can be shorter than FRAME_BYTES;
        // every frame carries the same count.
        for (int i = 0; i < count; i++) frames.add(new Frame(player, i, count, Arrays.copyOfRange(data, i * FRAME_BYTES, Math.min(data.length, (i + 1) * FRAME_BYTES))));
        return frames;
    }

    /**
     * Assembles the frames of one player's snapshots, one at a time. Index 0 starts a snapshot
     * and drops any unfinished one; the others must follow in order. A frame for another player
     * or out of order throws.
     */
    public static final class Receiver {
        /**
         * The only player whose frames this receiver accepts.
         */
        private final UUID player;
        /**
         * Bytes gathered for the snapshot in progress; null when no snapshot is being assembled.
         */
        private ByteArrayOutputStream pending;
        private int count;
        /**
         * The index the next frame must have; the snapshot is complete when this reaches count.
         */
        private int next;
        private Snapshot snapshot;

        public Receiver(UUID player) { this.player = player; }

        /** True when the frame completed a snapshot, which then replaces the last one. */
        public boolean accept(Frame frame) {
            if (!player.equals(frame.player())) throw new IllegalArgumentException("Knowledge frame for another player");
            // All of this is checked before any state changes, so a malformed frame leaves an
            // assembly in progress untouched.
            if (frame.count() < 1 || frame.count() > MAX_FRAMES || frame.index() < 0 || frame.index() >= frame.count() || frame.data().length > FRAME_BYTES)
                throw new IllegalArgumentException("Invalid knowledge frame " + frame.index() + "/" + frame.count());
            // A first frame always restarts, so a client that missed frames recovers at the next
            // transfer.
            if (frame.index() == 0) {
                pending = new ByteArrayOutputStream();
                count = frame.count();
                next = 0;
            } else if (pending == null || frame.count() != count || frame.index() != next) {
                throw new IllegalArgumentException("Knowledge frame " + frame.index() + "/" + frame.count() + " out of order");
            }
            pending.writeBytes(frame.data());
            // With count 3, frames 0 and 1 return false, and frame 2 brings next to 3 and
            // completes the snapshot.
            if (++next < count) return false;
            var data = pending.toByteArray();
            // The bytes are cleared before parsing, so if read throws they are dropped and the
            // previously completed snapshot stays in place.
            pending = null;
            snapshot = Snapshot.read(data);
            return true;
        }

        /** The last completed snapshot; empty until one completes. */
        public Optional<Snapshot> snapshot() { return Optional.ofNullable(snapshot); }
    }
}
