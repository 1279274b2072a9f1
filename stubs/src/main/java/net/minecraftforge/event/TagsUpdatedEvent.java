// Stand-in for Forge's TagsUpdatedEvent (host): posted after the datapack reload has bound the tags.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    public enum UpdateCause { SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED }

    private final UpdateCause cause;

    /** The server's own datapack load, the one source of tags a dedicated server has. */
    public TagsUpdatedEvent() { this(UpdateCause.SERVER_DATA_LOAD); }

    public TagsUpdatedEvent(UpdateCause cause) { this.cause = cause; }

    public UpdateCause getUpdateCause() { return cause; }
}
