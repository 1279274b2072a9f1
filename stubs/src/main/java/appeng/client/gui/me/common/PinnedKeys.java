// Stand-in for AE2's PinnedKeys (host): the keys a player pinned to the top of every terminal, in pin order.
package appeng.client.gui.me.common;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import appeng.api.stacks.AEKey;

public final class PinnedKeys {
    /**
     * Never filled here; AE2 lets players pin keys.
     */
    private static final Set<AEKey> PINNED = new LinkedHashSet<>();

    private PinnedKeys() {}

    public static boolean isEmpty() { return PINNED.isEmpty(); }

    public static List<AEKey> getPinnedKeys() { return List.copyOf(PINNED); }
}
