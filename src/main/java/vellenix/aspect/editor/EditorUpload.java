/*
 * Splits an editor save into byte frames on the sending side and joins them again on the receiving
 * side. frames encodes the text as UTF-8 and cuts it into FRAME_BYTES pieces. Receiver.accept
 * takes the frames one at a time, checks order, count and size, and returns the decoded text once
 * the last frame is in. Both sides apply the same three limits.
 */
package vellenix.aspect.editor;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * The editor's save travels as UTF-8 cut into numbered frames. The limits are those
 * AspectEditorServer enforces, so a text the client can frame is never refused for its size.
 */
public final class EditorUpload {
    public static final int FRAME_BYTES = 24 * 1024;
    public static final int MAX_FRAMES = 192;
    /**
     * 192 frames of 24 KiB hold 4.5 MiB, more than MAX_BYTES of 4 MiB. A maximal text needs 171
     * frames, so any text frames() accepts fits within MAX_FRAMES.
     */
    public static final int MAX_BYTES = 4 << 20;

    private EditorUpload() {}

    /**
     * Frames are cut at byte boundaries, so a character may span two frames; only the joined
     * bytes are decoded. An empty text is still one (empty) frame.
     */
    public static List<byte[]> frames(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > MAX_BYTES) throw new IllegalArgumentException("编辑内容超过 4 MiB");
        List<byte[]> frames = new ArrayList<>();
        // The frames.isEmpty() clause gives an empty text its single empty frame. Otherwise, a
        // 50000-byte text gives frames of 24576, 24576 and 848 bytes.
        for (int start = 0; start < bytes.length || frames.isEmpty(); start += FRAME_BYTES)
            frames.add(Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + FRAME_BYTES)));
        return frames;
    }

    /** Reassembles one upload. Frames must arrive in order, all announcing the same count. */
    public static final class Receiver {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int count;
        private int next;

        /**
         * Empty until the last frame arrives, then the whole text. A frame out of order, with a
         * different count, or after the upload completed throws; the server then drops this
         * receiver, so the client must send the whole upload again from index 0.
         */
        public Optional<String> accept(int index, int count, byte[] frame) {
            if (count < 1 || count > MAX_FRAMES || frame.length > FRAME_BYTES) throw new IllegalArgumentException("编辑内容过大");
            if (index != next) throw new IllegalArgumentException("上传分片顺序错误");
            // The first frame fixes the count that every later frame must repeat.
            if (next == 0) this.count = count;
            else if (count != this.count) throw new IllegalArgumentException("上传分片数量不一致");
            // Only reached after the last frame: the upload is already complete.
            if (index >= this.count) throw new IllegalArgumentException("上传分片顺序错误");
            // The size check runs before writing, so a rejected frame adds nothing to the buffer.
            if (bytes.size() + frame.length > MAX_BYTES) throw new IllegalArgumentException("编辑内容超过 4 MiB");
            bytes.writeBytes(frame);
            next++;
            // next now counts accepted frames, and the text is decoded only once next reaches the
            // count.
            if (next < count) return Optional.empty();
            try {
                // Strict decoding: a frame set that does not join into valid UTF-8 is refused
                // rather than saved with replacement characters.
                return Optional.of(StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes.toByteArray())).toString());
            } catch (CharacterCodingException e) {
                throw new IllegalArgumentException("上传内容不是有效的 UTF-8");
            }
        }
    }
}
