// Stand-in for Minecraft's SystemToast (host): a titled message toast, one per kind; nothing is drawn.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    public enum SystemToastIds { PACK_LOAD_FAILURE }

    private final SystemToastIds id;
    private Component title;
    private Component message;

    private SystemToast(SystemToastIds id, Component title, Component message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }

    /** addOrUpdate: a toast of the same kind that is still showing gets the new text, as in the game. */
    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        SystemToast shown = toasts.find(id);
        if (shown == null) toasts.add(new SystemToast(id, title, message));
        else {
            shown.title = title;
            shown.message = message;
        }
    }

    // Host side: what the toast shows.
    public SystemToastIds id() { return id; }
    public Component title() { return title; }
    public Component message() { return message; }
}
