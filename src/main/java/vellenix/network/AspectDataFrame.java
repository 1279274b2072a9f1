/*
 * Carries one frame of an aspect data transfer from server to client. The frame holds the
 * revision, its index, the frame count and a byte slice.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.aspect.sync.AspectDataTransfer;

/**
 * Server to client: frame index of count of one aspect data transfer (AspectDataTransfer.encode of
 * an AspectInputDelta) for the revision it belongs to; every sync has a new revision.
 * manifest marks that transfer form: a delta against the bundled files, checked by its hash
 * manifest. ClientItemAspects refuses any other.
 */
public record AspectDataFrame(boolean manifest, int revision, int index, int count, byte[] bytes) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(manifest);
        // The revision, index and count are written as varints, and decode reads them back in the
        // same order.
        buffer.m_130130_(revision);
        buffer.m_130130_(index);
        buffer.m_130130_(count);
        // The bytes are written with a length prefix, which decode checks against FRAME_BYTES.
        buffer.m_130087_(bytes);
    }

    /** A frame larger than a transfer frame is refused here, before it is buffered. */
    public static AspectDataFrame decode(FriendlyByteBuf buffer) {
        return new AspectDataFrame(buffer.readBoolean(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130101_(AspectDataTransfer.FRAME_BYTES));
    }
}
