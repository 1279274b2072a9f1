/*
 * Carries the editor session token and the default save name to the client.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server to client: opens the aspect editor. The token names the session the client's saves must
 * carry; defaultName is the save description offered when the player leaves it blank.
 */
public record AspectEditorOpen(UUID token, String defaultName) {
    /** EditorPackStore.safeName allows at most 64 characters. */
    private static final int MAX_NAME = 64;

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(token);
        // Both ends use MAX_NAME, so a name the writer accepts is never too long for the reader.
        buffer.m_130072_(defaultName, MAX_NAME);
    }

    public static AspectEditorOpen decode(FriendlyByteBuf buffer) {
        return new AspectEditorOpen(buffer.m_130259_(), buffer.m_130136_(MAX_NAME));
    }
}
