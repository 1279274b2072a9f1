// Stand-in for Forge's RegisterClientReloadListenersEvent (host): collects the listeners run on each client resource reload.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /**
     * The listener is only stored in a list nothing reads, so it never runs; Forge adds it to the
     * client's resource manager.
     */
    public void registerReloadListener(PreparableReloadListener listener) { listeners.add(listener); }
}
