// Stand-in for Minecraft's DispenseItemBehavior (host): what a dispenser does with one item; no dispenser fires here.
package net.minecraft.core.dispenser;

/**
 * Declares no methods, unlike the game's interface, which has dispense(source, stack).
 */
public interface DispenseItemBehavior {
}
