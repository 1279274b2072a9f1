// Stand-in for Forge's ScreenEvent (host): the screen events this mod listens to.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    /** The screen the event is about; for Opening, the one shown before the change (may be null). */
    public Screen getScreen() { return screen; }

    /** Posted as Minecraft.setScreen is about to show a screen; listeners may replace it, or cancel to keep the current one. */
    @Cancelable
    public static class Opening extends ScreenEvent {
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) {
            super(currentScreen);
            this.newScreen = newScreen;
        }

        public Screen getNewScreen() { return newScreen; }
        public void setNewScreen(Screen newScreen) { this.newScreen = newScreen; }
    }

    /** A mouse button going down or up over a screen; Pre comes before the screen handles it, and canceling keeps it from the screen. */
    public abstract static class MouseInput extends ScreenEvent {
        private final int button;

        protected MouseInput(Screen screen, int button) {
            super(screen);
            this.button = button;
        }

        /** 0 left, 1 right, 2 middle. */
        public int getButton() { return button; }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        protected MouseButtonPressed(Screen screen, int button) { super(screen, button); }

        @Cancelable
        public static class Pre extends MouseButtonPressed {
            public Pre(Screen screen, int button) { super(screen, button); }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        protected MouseButtonReleased(Screen screen, int button) { super(screen, button); }

        @Cancelable
        public static class Pre extends MouseButtonReleased {
            public Pre(Screen screen, int button) { super(screen, button); }
        }
    }

    /** Posted around a screen's drawing. */
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX, mouseY;

        /**
         * partialTick is ignored and not kept here, unlike Forge, whose Render event keeps it and
         * returns it from getPartialTick.
         */
        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            super(screen);
            this.guiGraphics = guiGraphics;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }

        /** Posted after the screen has drawn itself, so listeners draw over it. */
        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
                super(screen, guiGraphics, mouseX, mouseY, partialTick);
            }
        }
    }
}
