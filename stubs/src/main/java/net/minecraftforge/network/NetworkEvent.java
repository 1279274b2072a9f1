// Stand-in for Forge's NetworkEvent (host): only the handler context this mod uses.
package net.minecraftforge.network;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {}

    public static class Context {
        private final NetworkDirection direction;
        private final Connection connection;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, Connection connection, ServerPlayer sender) {
            this.direction = direction;
            this.connection = connection;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }
        public Connection getNetworkManager() { return connection; }
        /** The player who sent a packet to the server; null for packets to a client. */
        public ServerPlayer getSender() { return sender; }

        /** The stand-in delivers packets on the thread that runs the game, so the work runs at once. */
        public void enqueueWork(Runnable work) { work.run(); }

        /** Every packet here reaches its handler, so there is nothing to mark. */
        public void setPacketHandled(boolean handled) {}
    }
}
