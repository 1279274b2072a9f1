// Stand-in for Minecraft's ClickType (host): what kind of click a menu slot received.
package net.minecraft.world.inventory;

/**
 * The game's ClickType also has QUICK_MOVE, CLONE, QUICK_CRAFT and PICKUP_ALL.
 */
public enum ClickType { PICKUP, SWAP, THROW }
