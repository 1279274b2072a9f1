// Stand-in for Minecraft's MouseHandler (host): the pointer position in window pixels; no mouse moves it here.
package net.minecraft.client;

public class MouseHandler {
    private double x, y;

    public double m_91589_() { return x; } // xpos
    public double m_91594_() { return y; } // ypos
    /** isMouseGrabbed: the pointer is grabbed only while a world is played without a screen, never here. */
    public boolean m_91600_() { return false; }
}
