// Stand-in for Minecraft's SystemToast (host): a titled message toast, one per kind; nothing is drawn, so its text is not kept.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public class SystemToast {
    public enum SystemToastIds { PACK_LOAD_FAILURE }

    private final SystemToastIds id;

    private SystemToast(SystemToastIds id) { this.id = id; }

    /** addOrUpdate: a toast of the same kind that is still showing is kept, as in the game. */
    public static void m_94855_(ToastComponent toasts, SystemToastIds id, Component title, Component message) {
        // The game also resets a toast already showing with the new title and message.
        if (toasts.find(id) == null) toasts.add(new SystemToast(id));
    }

    /** Host side: the toast's kind. */
    public SystemToastIds id() { return id; }
}
