// Stand-in for Minecraft's Screen (host): its size, title, widgets and focus, with the game's default handling of clicks and keys; nothing is drawn, and the host has no keyboard, so no key is ever held.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_; // title
    protected Minecraft f_96541_; // minecraft
    protected Font f_96547_; // font
    public int f_96543_; // width
    public int f_96544_; // height
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    public static boolean m_96638_() { return false; } // hasShiftDown
    public static boolean m_96637_() { return false; } // hasControlDown

    /** Host side: what Minecraft.setScreen does to the screen it shows: the window's size, and the widgets built again from nothing. */
    public void m_6575_(Minecraft minecraft, int width, int height) { // init
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        renderables.clear();
        children.clear();
        focused = null;
        m_7856_();
    }

    protected void m_7856_() {} // init

    /** children: the widgets that take input, in the order they were added. */
    public List<? extends GuiEventListener> m_6702_() { return children; }

    /** rebuildWidgets: the widgets are dropped and init builds them again at the same size. */
    protected void m_232761_() {
        renderables.clear();
        children.clear();
        focused = null;
        m_7856_();
    }

    /** Called as Minecraft.setScreen replaces this screen. */
    public void m_7861_() {} // removed

    public void m_280273_(GuiGraphics graphics) {} // renderBackground

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) { // addRenderableWidget
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** The old focus loses it, the new one (if any) gets it. */
    public void m_7522_(GuiEventListener listener) { // setFocused
        if (focused != null && focused != listener) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    public void m_86600_() {} // tick

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        for (Renderable renderable : renderables) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** The first widget that takes the click gets the focus; a left click starts a drag. */
    public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        for (GuiEventListener child : children)
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) dragging = true;
                return true;
            }
        return false;
    }

    /** Ends a drag; the widget under the pointer hears the release. */
    public boolean m_6348_(double mouseX, double mouseY, int button) { // mouseReleased
        dragging = false;
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6348_(mouseX, mouseY, button);
    }

    /** Only a left drag that began on the focused widget goes to it. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { // mouseDragged
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double scroll) { // mouseScrolled
        GuiEventListener child = childAt(mouseX, mouseY);
        return child != null && child.m_6050_(mouseX, mouseY, scroll);
    }

    /** Escape closes the screen when it allows it; other keys go to the focused widget. */
    public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        if (key == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and the arrow keys do not move the focus here, as they do in the game.
        return focused != null && focused.m_7933_(key, scanCode, modifiers);
    }

    /** A released key goes to the focused widget. */
    public boolean m_7920_(int key, int scanCode, int modifiers) { return focused != null && focused.m_7920_(key, scanCode, modifiers); } // keyReleased

    public boolean m_6913_() { return true; } // shouldCloseOnEsc
    public void m_7379_() { f_96541_.m_91152_(null); } // onClose
    /** onFilesDrop: files dragged onto the window; the host has no window, so nothing is ever dropped. */
    public void m_7400_(java.util.List<java.nio.file.Path> paths) {}
    public boolean m_7043_() { return true; } // isPauseScreen

    private GuiEventListener childAt(double mouseX, double mouseY) {
        for (GuiEventListener child : children) if (child.m_5953_(mouseX, mouseY)) return child;
        return null;
    }
}
