// Stand-in for Minecraft's ItemDisplayContext (host): where an item is being drawn.
package net.minecraft.world.item;

/**
 * The game defines more contexts than these three, so ordinals differ from its own.
 */
public enum ItemDisplayContext { NONE, GUI, GROUND }
