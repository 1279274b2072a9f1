/*
 * Keeps the last lens packet the server sent in one static field that all callers share. receive
 * replaces or clears it. current hands it out only while the player exists and stands in the
 * dimension recorded in the packet. Logging out drops it, so one server's lens never shows on the
 * next.
 */
package vellenix.client;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.LensPacket;

/** The client's copy of its thaumometer lens, as the server last sent it. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class ClientThaumometerLens {
    private static LensPacket shown;

    private ClientThaumometerLens() {}

    /** The server sends an empty lens when the thaumometer is put away, which clears it here. */
    public static void receive(LensPacket packet) {
        // Clears only when both the values and the name are empty; a packet with a name and no
        // values is still kept and shown.
        shown = packet.values().isEmpty() && packet.name().getString().isEmpty() ? null : packet;
    }

    /** The lens, while the player is still in the dimension it was read in. */
    public static Optional<LensPacket> current() {
        var player = Minecraft.m_91087_().f_91074_;
        // Before the player joins a world there is no local player, so nothing is shown.
        if (player == null || shown == null) return Optional.empty();
        // A lens from another dimension is hidden, not dropped, and shows again once the player
        // returns there.
        return player.m_9236_().m_46472_().m_135782_().equals(shown.dimension()) ? Optional.of(shown) : Optional.empty();
    }

    /**
     * Runs on the client event bus; without it a lens would outlive the connection.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { shown = null; }
}
