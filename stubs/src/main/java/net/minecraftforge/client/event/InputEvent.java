// Stand-in for Forge's InputEvent (host): the keys and mouse buttons the client's window reports; the host has no window, so only a test posts them.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    /** A key pressed, held or released (GLFW key code, scancode and action), posted after the game has handled it. */
    public static class Key extends InputEvent {
        private final int key, scanCode, action;

        public Key(int key, int scanCode, int action) {
            this.key = key;
            this.scanCode = scanCode;
            this.action = action;
        }

        public int getKey() { return key; }
        public int getScanCode() { return scanCode; }
        public int getAction() { return action; }
    }

    /** A mouse button pressed or released (its GLFW action). */
    public abstract static class MouseButton extends InputEvent {
        private final int action;

        protected MouseButton(int action) { this.action = action; }

        public int getAction() { return action; }

        /** Posted after the game has handled the button. */
        public static class Post extends MouseButton {
            public Post(int action) { super(action); }
        }
    }
}
