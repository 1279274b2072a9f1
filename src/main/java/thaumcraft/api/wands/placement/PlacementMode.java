/*
 * Lists the shapes a wand can place in; the first value is the default.
 */
package thaumcraft.api.wands.placement;

public enum PlacementMode {
	TOWARD_SELF, SINGLE, EXTEND
}
