/*
 * Keeps one table per server that maps a mirror's identity to the block entity and location it
 * last registered, so partners find each other by identity alone. A mirror calls register when it
 * takes up a place and unregister when it goes. resolve looks a partner up and checks a stale
 * entry against whatever now stands at the stored location. Tables live in a WeakHashMap keyed by
 * server, and every access to a table goes through its synchronized methods.
 */
package thaumcraft.api.transport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import vellenix.content.ItemMirrorBlockEntity;

/**
 * The item mirrors of one server by identity, so a mirror bound to its partner's identity finds it
 * wherever the partner is, even mounted on something that moves.
 */
public final class MirrorEndpoints {
    /**
     * What carries a mounted mirror (a golem, a cart): it places the mirror in the world and takes
     * its output.
     */
    public interface MobileHost {
        Vec3 position();
        /** The unit vector the mirror's face looks along. */
        Vec3 outward();
        boolean valid();
        /** The mounted mirror's state changed and should be saved with the host. */
        void changed(ItemMirrorBlockEntity mirror);
        /** Items went through the mirror; the host shows it. */
        void transfer();
        /** How many of the offered items the host took, or below 0 if it leaves them to the mirror. */
        int transferOutput(ItemStack offered);
    }

    /**
     * Pairs the mirror object with where it was registered, so a stale entry can still be checked
     * against the world.
     */
    private record Endpoint(ItemMirrorBlockEntity mirror, GlobalPos location) {}

    /**
     * Weak keys let a stopped server's table be collected once nothing else holds the server. get
     * is synchronized on the class because WeakHashMap is not thread-safe.
     */
    private static final Map<MinecraftServer, MirrorEndpoints> SERVERS = new WeakHashMap<>();

    private final Map<UUID, Endpoint> endpoints = new HashMap<>();

    private MirrorEndpoints() {}

    public static synchronized MirrorEndpoints get(MinecraftServer server) {
        return SERVERS.computeIfAbsent(server, ignored -> new MirrorEndpoints());
    }

    /** Registering again moves the endpoint to its new location. */
    public synchronized void register(ItemMirrorBlockEntity mirror, GlobalPos location) {
        // Any entry holding this same object is removed first, compared by reference, so a mirror
        // whose identity changed is not left listed under the old one.
        endpoints.values().removeIf(endpoint -> endpoint.mirror() == mirror);
        endpoints.put(mirror.identity(), new Endpoint(mirror, location));
    }

    /** Only that very mirror is removed, not a newer one under the same identity. */
    public synchronized void unregister(ItemMirrorBlockEntity mirror) {
        endpoints.values().removeIf(endpoint -> endpoint.mirror() == mirror);
    }

    /**
     * The live mirror of that identity. A registered mirror that is no longer live is replaced by
     * the mirror standing at its last location if that one has the same identity, else dropped.
     */
    public synchronized ItemMirrorBlockEntity resolve(MinecraftServer server, UUID identity) {
        Endpoint endpoint = endpoints.get(identity);
        if (endpoint == null) return null;
        // The fast path: the registered object still reports itself live.
        if (endpoint.mirror().endpointLive()) return endpoint.mirror();
        // Otherwise every test in this chain must pass before the block entity at the stored
        // location takes the entry over. That entity must also carry the same identity and report
        // itself live.
        ServerLevel level = server.m_129880_(endpoint.location().m_122640_());
        if (level != null && level.m_46805_(endpoint.location().m_122646_())
                && level.m_7702_(endpoint.location().m_122646_()) instanceof ItemMirrorBlockEntity standing
                && identity.equals(standing.identity()) && standing.endpointLive()) {
            endpoints.put(identity, new Endpoint(standing, endpoint.location()));
            return standing;
        }
        // A failed test drops the entry, so later lookups of that identity return null at once
        // until a mirror registers it again.
        endpoints.remove(identity);
        return null;
    }
}
