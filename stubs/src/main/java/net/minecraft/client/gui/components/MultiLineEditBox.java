// Stand-in for Minecraft's MultiLineEditBox (host): a text area keeping its value and telling its listener of each change; with no keyboard here only setValue changes the text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private final Component placeholder;
    private String value = "";
    private Consumer<String> listener = value -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.placeholder = placeholder;
    }

    public void m_239273_(Consumer<String> listener) { this.listener = listener; } // setValueListener

    public void m_240159_(String value) { // setValue
        this.value = value;
        listener.accept(value);
    }

    public String m_239618_() { return value; } // getValue

    /** Only the cursor blinks. */
    public void m_239213_() {} // tick
}
