package vellenix.content;

/** The bookkeeping of what a golem is carrying between its home and its markers. */
public class GolemTransportState {
}
