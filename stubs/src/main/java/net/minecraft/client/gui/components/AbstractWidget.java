// Stand-in for Minecraft's AbstractWidget (host): a widget's box, message, focus and its active and visible switches; a left click inside an active, visible widget is its click; nothing is drawn.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    private int x, y;
    private final int width, height;
    private Component message;
    private boolean focused;
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; } // getX
    public int m_252907_() { return y; } // getY
    public int m_5711_() { return width; } // getWidth
    public int m_93694_() { return height; } // getHeight
    public void m_93666_(Component message) { this.message = message; } // setMessage
    public Component m_6035_() { return message; } // getMessage
    public void m_257544_(Tooltip tooltip) {} // setTooltip: shown on hover, and nothing is drawn

    /** onClick: what a click on the widget does. */
    public void m_5716_(double mouseX, double mouseY) {}

    @Override public boolean m_5953_(double mouseX, double mouseY) { // isMouseOver
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mouseX, mouseY)) return false;
        // The game also plays the button click sound before onClick; this stub plays none.
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override public void m_93692_(boolean focused) { this.focused = focused; } // setFocused
    public boolean m_93696_() { return focused; } // isFocused
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {} // render
}
