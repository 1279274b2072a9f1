// Stand-in for Minecraft's ToastComponent (host): the toasts shown in the corner, kept in order; nothing is drawn.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public class ToastComponent {
    /**
     * Toasts here are never removed, while the game's expire.
     */
    private final List<SystemToast> toasts = new ArrayList<>();

    /** Host side: the toast of this kind, if one is showing. */
    public SystemToast find(SystemToast.SystemToastIds id) {
        for (SystemToast toast : toasts) if (toast.id() == id) return toast;
        return null;
    }

    /** Host side: shows a toast. */
    public void add(SystemToast toast) { toasts.add(toast); }
}
