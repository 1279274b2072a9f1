/*
 * Declares an empty record with no components, usable as a marker.
 */
package vellenix.network;

public record FirstGameplayInput() { }
