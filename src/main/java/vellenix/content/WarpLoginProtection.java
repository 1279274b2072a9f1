package vellenix.content;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds each player from login until their first input packet, then posts a {@link FirstInputEvent}.
 * The set is weak-keyed so a connection that ends without a clean logout cannot leak.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class WarpLoginProtection {
    private static final Set<ServerGamePacketListenerImpl> waiting =
            Collections.newSetFromMap(new WeakHashMap<>());

    private WarpLoginProtection() {
    }

    /**
     * HIGHEST priority registers the connection before normal-priority login handlers run, so
     * isWaiting already reports true inside them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            waiting.add(player.f_8906_);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            waiting.remove(player.f_8906_);
        }
    }

    public static boolean isWaiting(ServerPlayer player) {
        return waiting.contains(player.f_8906_);
    }

    /** Called on the player's first input after login. */
    public static void firstInput(ServerPlayer player) {
        // Only the call whose remove succeeds posts the event, so it fires at most once per login;
        // later inputs find nothing to remove.
        if (player != null && waiting.remove(player.f_8906_)) {
            MinecraftForge.EVENT_BUS.post(new FirstInputEvent(player));
        }
    }

    /** Fired once per player on their first input after login. */
    public static final class FirstInputEvent extends PlayerEvent {
        /**
         * Private so that only firstInput can create and post this event.
         */
        private FirstInputEvent(ServerPlayer player) {
            super(player);
        }
    }
}
