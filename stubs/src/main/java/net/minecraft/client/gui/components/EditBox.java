// Stand-in for Minecraft's EditBox (host): a one-line text field keeping its value, length limit, hint, focus and whether it may be edited; a hidden box takes no click; nothing is drawn, and with no keyboard here only setValue changes the text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget implements GuiEventListener, Renderable {
    private final int x, y, width, height;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean focused;
    private int textColor = 0xE0E0E0;
    /** Shown in grey while the box is empty. */
    private Component hint;
    private Consumer<String> responder;

    /** Whether typing may change the text; setValue always does. */
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Text already longer is cut to the new limit, which the responder hears. */
    public void m_94199_(int length) { // setMaxLength
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    public void m_94186_(boolean editable) { this.editable = editable; } // setEditable
    public void m_94182_(boolean bordered) { this.bordered = bordered; } // setBordered
    public void m_94202_(int color) { this.textColor = color; } // setTextColor
    public int m_252754_() { return x; } // getX
    public int m_252907_() { return y; } // getY
    public void m_257771_(Component hint) { this.hint = hint; } // setHint
    public void m_94151_(Consumer<String> responder) { this.responder = responder; } // setResponder
    public String m_94155_() { return value; } // getValue

    /** Text beyond the length limit is cut off; the responder hears every value set. */
    public void m_94144_(String text) { // setValue
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    private void changed() { if (responder != null) responder.accept(value); }

    /** Only the cursor blinks. */
    public void m_94120_() {} // tick

    @Override public boolean m_5953_(double mouseX, double mouseY) { return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height; } // isMouseOver
    @Override public void m_93692_(boolean focused) { this.focused = focused; } // setFocused
    @Override public boolean m_93696_() { return focused; } // isFocused

    /** A click focuses the box when inside and unfocuses it otherwise; a left click inside is taken. */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (!f_93624_) return false;
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside && button == 0;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {} // render
}
