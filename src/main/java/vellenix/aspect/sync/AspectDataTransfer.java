/*
 * Serializes a string map into a length-prefixed byte stream, splits it into fixed-size frames and
 * rebuilds the map on the other side. encode enforces the entry and byte caps while writing.
 * Receiver.accept collects frames strictly in index order, and once the announced count is
 * reached, read parses the joined bytes. read checks counts, lengths, duplicates, trailing bytes
 * and UTF-8 strictly, and a Receiver serves one transfer only.
 */
package vellenix.aspect.sync;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Carries a map of texts (aspect data files by "directory/namespace:path", or an AspectInputDelta)
 * as numbered frames. The map is written as one byte stream that is cut at frame boundaries, so an
 * entry may span frames; only the joined bytes are read back.
 */
public final class AspectDataTransfer {
    /** Well under the 1 MiB a server-to-client payload may carry. */
    public static final int FRAME_BYTES = 256 * 1024;
    /** A whole snapshot's files (AspectDataSet.MAX_BYTES) plus room for keys, a delta's manifest and its settings. */
    public static final int MAX_BYTES = AspectDataSet.MAX_BYTES + 2 * 1024 * 1024;
    /**
     * The number of full frames in MAX_BYTES; accept refuses a transfer that announces more frames
     * than this.
     */
    public static final int MAX_FRAMES = MAX_BYTES / FRAME_BYTES;
    /** Every file a data set may hold, plus a delta's manifest and settings. */
    public static final int MAX_ENTRIES = AspectDataSet.MAX_FILES + 2;

    private AspectDataTransfer() {}

    /**
     * Layout: entry count, then per entry the key and the value, each as a byte length and its
     * UTF-8 bytes; all ints big-endian. Always at least one frame, as the count is always written.
     */
    public static List<byte[]> encode(Map<String, String> files) {
        // Checked before writing, so an oversize map fails without building any bytes.
        if (files.size() > MAX_ENTRIES) throw new IllegalArgumentException("Too many aspect resources to send");
        var bytes = new ByteArrayOutputStream();
        try (var out = new DataOutputStream(bytes)) {
            out.writeInt(files.size());
            for (var entry : files.entrySet()) {
                text(out, entry.getKey());
                text(out, entry.getValue());
                // Checked after each entry, so the stream may pass the cap by one entry before
                // this throws; no frames are returned then.
                if (out.size() > MAX_BYTES) throw new IllegalArgumentException("Thaumcraft aspect download exceeds " + MAX_BYTES + " bytes");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // 600 KiB of data gives frames of 256, 256 and 88 KiB.
        byte[] data = bytes.toByteArray();
        var frames = new ArrayList<byte[]>();
        for (int start = 0; start < data.length; start += FRAME_BYTES)
            frames.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + FRAME_BYTES)));
        return frames;
    }

    private static void text(DataOutputStream out, String value) throws IOException {
        // The length prefix counts UTF-8 bytes rather than chars, so non-ASCII text takes more
        // bytes than its string length.
        byte[] utf = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf.length);
        out.write(utf);
    }

    /** Reassembles one transfer. Frames must arrive in order, all announcing the same count. */
    public static final class Receiver {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        /**
         * count is set by the first frame and fixed after that. next is the index expected next,
         * and once it equals count the transfer is done.
         */
        private int count;
        private int next;

        /**
         * Empty until the last frame arrives, then the whole map in the order it was sent. A frame
         * out of order, with another count, over the caps or after the transfer completed throws,
         * and so does a stream that does not read back exactly; the receiver is then spent.
         */
        public Optional<Map<String, String>> accept(int index, int count, byte[] frame) {
            if (count < 1 || count > MAX_FRAMES || frame.length > FRAME_BYTES) throw new IllegalArgumentException("Aspect data frame too large");
            if (index != next) throw new IllegalArgumentException("Aspect data frame " + index + " out of order");
            // Only frame 0 may set count, so a later frame cannot change how many frames are
            // awaited.
            if (next == 0) this.count = count;
            else if (count != this.count) throw new IllegalArgumentException("Aspect data frame count changed");
            // Only reached after the last frame: the transfer is already complete.
            if (index >= this.count) throw new IllegalArgumentException("Aspect data frame " + index + " out of order");
            bytes.writeBytes(frame);
            next++;
            if (next < this.count) return Optional.empty();
            // Parsing starts only once every announced frame has been appended.
            return Optional.of(read(bytes.toByteArray()));
        }

        private static Map<String, String> read(byte[] data) {
            try (var in = new DataInputStream(new ByteArrayInputStream(data))) {
                int entries = in.readInt();
                // A negative or oversized count is refused before any entry is read.
                if (entries < 0 || entries > MAX_ENTRIES) throw new IllegalArgumentException("Invalid aspect resource count " + entries);
                var files = new LinkedHashMap<String, String>();
                for (int i = 0; i < entries; i++) {
                    String key = text(in);
                    if (files.put(key, text(in)) != null) throw new IllegalArgumentException("Duplicate aspect resource " + key);
                }
                // ByteArrayInputStream reports exactly the bytes left, so available serves as an
                // end-of-data test here.
                if (in.available() > 0) throw new IllegalArgumentException("Trailing bytes after aspect data");
                return Collections.unmodifiableMap(files);
            } catch (IOException e) {
                // An EOFException from a read that runs past the data ends up here.
                throw new IllegalArgumentException("Truncated aspect data", e);
            }
        }

        /** Strict decoding: text that is not valid UTF-8 is refused rather than read with replacement characters. */
        private static String text(DataInputStream in) throws IOException {
            int length = in.readInt();
            // A length beyond the remaining bytes is refused before readNBytes is called.
            if (length < 0 || length > in.available()) throw new IllegalArgumentException("Truncated aspect data");
            try {
                return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(in.readNBytes(length))).toString();
            } catch (CharacterCodingException e) {
                throw new IllegalArgumentException("Aspect data is not valid UTF-8", e);
            }
        }
    }
}
