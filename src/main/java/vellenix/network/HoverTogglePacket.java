package vellenix.network;

/** The hover key was pressed: the server switches the worn harness on or off. Carries nothing. */
public record HoverTogglePacket() { }
