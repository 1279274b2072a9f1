// Stand-in for Mojang's Window (host): the game's default 854x480 window at the automatic GUI scale, 2; nothing is shown.
package com.mojang.blaze3d.platform;

public final class Window {
    private static final int WIDTH = 854, HEIGHT = 480, GUI_SCALE = 2;

    public int m_85441_() { return WIDTH; } // getWidth, of the framebuffer
    public int m_85442_() { return HEIGHT; } // getHeight, of the framebuffer
    public int m_85443_() { return WIDTH; } // getScreenWidth
    public int m_85444_() { return HEIGHT; } // getScreenHeight
    public int m_85445_() { return WIDTH / GUI_SCALE; } // getGuiScaledWidth
    public int m_85446_() { return HEIGHT / GUI_SCALE; } // getGuiScaledHeight
}
