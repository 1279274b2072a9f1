/*
 * Declares the KubeJS event group named ThaumcraftEvents, which holds the events for this
 * integration; the class cannot be instantiated.
 */
package vellenix.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;

public final class ThaumcraftEvents {
    public static final EventGroup GROUP = EventGroup.of("ThaumcraftEvents");

    private ThaumcraftEvents() {
    }
}
