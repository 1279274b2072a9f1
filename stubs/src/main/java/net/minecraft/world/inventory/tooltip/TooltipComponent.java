// Stand-in for Minecraft's TooltipComponent (host): the common-side data of a custom tooltip piece.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
