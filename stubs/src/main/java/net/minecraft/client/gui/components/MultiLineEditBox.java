// Stand-in for Minecraft's MultiLineEditBox (host): a text area telling its listener of each value set; with no keyboard here only setValue changes the text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class MultiLineEditBox extends AbstractWidget {
    private Consumer<String> listener = value -> {};

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
    }

    public void m_239273_(Consumer<String> listener) { this.listener = listener; } // setValueListener

    /**
     * The value is not kept here, so nothing can read it back.
     */
    public void m_240159_(String value) { listener.accept(value); } // setValue

    /** Only the cursor blinks. */
    public void m_239213_() {} // tick
}
