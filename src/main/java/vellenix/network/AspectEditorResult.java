/*
 * Tells the client how a save ended: the session token, a success flag, a message and the next
 * default name.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server to client: the outcome of one editor save. nextName is the description offered for the
 * next save; it is empty after a failure.
 */
public record AspectEditorResult(UUID token, boolean success, String message, String nextName) {
    /** AspectEditorServer cuts messages to 1000 characters; names follow EditorPackStore.safeName. */
    private static final int MAX_MESSAGE = 1000;
    /**
     * Both write and read use these limits, keeping the two ends in step.
     */
    private static final int MAX_NAME = 64;

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(token);
        buffer.writeBoolean(success);
        buffer.m_130072_(message, MAX_MESSAGE);
        // On failure nextName is still written, as an empty string.
        buffer.m_130072_(nextName, MAX_NAME);
    }

    public static AspectEditorResult decode(FriendlyByteBuf buffer) {
        return new AspectEditorResult(buffer.m_130259_(), buffer.readBoolean(), buffer.m_130136_(MAX_MESSAGE), buffer.m_130136_(MAX_NAME));
    }
}
