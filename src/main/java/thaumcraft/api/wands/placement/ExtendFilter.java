/*
 * Lists the ways extend placement decides which blocks match the hit block.
 */
package thaumcraft.api.wands.placement;

public enum ExtendFilter {
	SAME_STATE, SAME_BLOCK, ANY_SOLID
}
