// Stand-in for Minecraft's ConfirmScreen (host): a yes/no question whose answer goes to the callback; with no mouse here only Escape answers, with no, as in the game.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.callback = callback;
    }

    @Override public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        if (key == 256) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }
}
