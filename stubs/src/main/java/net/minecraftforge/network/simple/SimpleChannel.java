// Stand-in for Forge's SimpleChannel (host): each packet is encoded, decoded from the bytes and handed to the handler registered for its class.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction);
        if (byIndex.putIfAbsent(index, message) != null || byClass.putIfAbsent(type, message) != null)
            throw new IllegalArgumentException("Duplicate message " + index + " / " + type.getName() + " on " + name);
    }

    /** Sends to the client end of each target player's connection. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.players()) {
            Connection connection = player.f_8906_.f_9742_;
            Object decoded = deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, connection, null));
            connection.received().add(decoded);
        }
    }

    /** Host side: the stand-in player's client end sends this packet to the server. */
    public <M> void receiveFromClient(ServerPlayer sender, M message) {
        deliver(message, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender.f_8906_.f_9742_, sender));
    }

    /**
     * Sends over the client's connection to its server: when the client plays on the client end
     * of a stand-in player's connection, that player sends it. Otherwise the client is joined to
     * no server, so there is no connection to send over.
     */
    public <M> void sendToServer(M message) {
        net.minecraft.client.multiplayer.ClientPacketListener listener = net.minecraft.client.Minecraft.m_91087_().m_91403_();
        net.minecraft.server.MinecraftServer server = net.minecraft.server.MinecraftServer.current();
        if (listener != null && server != null)
            for (ServerPlayer player : server.m_6846_().m_11314_())
                if (player.f_8906_.f_9742_ == listener.m_104910_()) {
                    receiveFromClient(player, message);
                    return;
                }
        throw new IllegalStateException("Not connected to a server");
    }

    @SuppressWarnings("unchecked")
    private <M> Object deliver(M message, NetworkEvent.Context context) {
        Message<M> sent = (Message<M>) byClass.get(message.getClass());
        if (sent == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (sent.direction().isPresent() && sent.direction().get() != context.getDirection())
            throw new IllegalStateException(message.getClass().getName() + " cannot travel " + context.getDirection());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(sent.index());
        sent.encoder().accept(message, buffer);
        Message<Object> received = (Message<Object>) byIndex.get(buffer.m_130242_());
        Object decoded = received.decoder().apply(buffer);
        received.handler().accept(decoded, () -> context);
        return decoded;
    }
}
