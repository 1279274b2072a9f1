/*
 * Limits the directions extend placement spreads in when it works on a side face.
 */
package thaumcraft.api.wands.placement;

public enum ExtendLock {
	NONE, HORIZONTAL, VERTICAL
}
