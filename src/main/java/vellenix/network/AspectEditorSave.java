/*
 * Carries one frame of an editor save from client to server, tagged with the session token.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.aspect.editor.EditorUpload;

/**
 * Client to server: frame index of count of one editor save (EditorUpload.frames), for the session
 * named by token. AspectEditorServer.save checks and reassembles them.
 */
public record AspectEditorSave(UUID token, int index, int count, byte[] bytes) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(token);
        // The index and count are varints, written after the token.
        buffer.m_130130_(index);
        buffer.m_130130_(count);
        buffer.m_130087_(bytes);
    }

    /** A frame larger than the server accepts is refused here, before it is buffered. */
    public static AspectEditorSave decode(FriendlyByteBuf buffer) {
        // Fields are read in the order they were written, and the bytes are limited to
        // EditorUpload.FRAME_BYTES.
        return new AspectEditorSave(buffer.m_130259_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130101_(EditorUpload.FRAME_BYTES));
    }
}
