// Stand-in for Minecraft's TooltipFlag (host): whether advanced tooltips are on; the mod only passes it along.
package net.minecraft.world.item;

/**
 * Empty here, while the game's interface declares isAdvanced(), which callers query for advanced
 * tooltips.
 */
public interface TooltipFlag {}
