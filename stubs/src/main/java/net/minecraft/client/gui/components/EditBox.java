// Stand-in for Minecraft's EditBox (host): a one-line text field keeping its value and length limit; its focus is the widget's; a hidden box takes no click; nothing is drawn, and with no keyboard here only setValue changes the text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** Text already longer is cut to the new limit, which the responder hears. */
    public void m_94199_(int length) { // setMaxLength
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            changed();
        }
    }

    /** With no keyboard here typing never changes the text, and nothing is drawn: these settings have nothing to act on. */
    public void m_94186_(boolean editable) {} // setEditable
    public void m_94182_(boolean bordered) {} // setBordered
    public void m_94202_(int color) {} // setTextColor
    public void m_257771_(Component hint) {} // setHint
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

    @Override public boolean m_5953_(double mouseX, double mouseY) { // isMouseOver
        return mouseX >= m_252754_() && mouseX < m_252754_() + m_5711_() && mouseY >= m_252907_() && mouseY < m_252907_() + m_93694_();
    }

    /** A click focuses the box when inside and unfocuses it otherwise; a left click inside is taken. */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (!f_93624_) return false;
        boolean inside = m_5953_(mouseX, mouseY);
        m_93692_(inside);
        return inside && button == 0;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {} // render
}
