// Stand-in for Minecraft's ScreenRectangle (host): an area of the screen, from its top-left corner.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {}
