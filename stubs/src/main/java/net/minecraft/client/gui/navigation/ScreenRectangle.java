// Stand-in for Minecraft's ScreenRectangle (host): an area of the screen, from its top-left corner.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    /** Host side: whether the point lies inside; the right and bottom edges are outside. */
    public boolean contains(double x, double y) { return x >= left && y >= top && x < left + width && y < top + height; }
}
