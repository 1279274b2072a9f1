/*
 * Stores, per player UUID, the wall-clock time at which a wand's cooldown ends; start writes that
 * time, ready compares it with the current time, and clear drops it. Every call picks its map
 * through side(), so the CLIENT and SERVER entries for one player never mix, and the logout
 * handler purges only the server entry.
 */
package vellenix.content;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When each player's wand may cast again after a focus's cooldown, in wall-clock milliseconds as
 * the foci give them. Client and server keep separate clocks, because in one process both run the
 * same cast and the client's must not block the server's.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class WandCooldowns {
    private static final Map<UUID, Long> SERVER = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> CLIENT = new ConcurrentHashMap<>();

    private WandCooldowns() {}

    private static Map<UUID, Long> side(Player player) {
        // Chooses CLIENT when the level from m_9236_ has f_46443_ set, otherwise SERVER.
        return player.m_9236_().f_46443_ ? CLIENT : SERVER;
    }

    public static boolean ready(Player player) {
        Long until = side(player).get(player.m_20148_());
        // A missing entry means no cooldown was started or it was cleared; an expired entry stays
        // in the map until it is overwritten, cleared or removed at logout.
        return until == null || System.currentTimeMillis() >= until;
    }

    /** A cooldown of 0 or less leaves the wand ready. */
    public static void start(Player player, int millis) {
        // A positive value overwrites any running cooldown: 500 at time T makes ready false until
        // T + 500.
        if (millis <= 0) clear(player);
        else side(player).put(player.m_20148_(), System.currentTimeMillis() + millis);
    }

    public static void clear(Player player) {
        side(player).remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only SERVER is purged; a CLIENT entry stays until it is overwritten or cleared.
        SERVER.remove(event.getEntity().m_20148_());
    }
}
