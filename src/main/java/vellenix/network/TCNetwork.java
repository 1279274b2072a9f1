/*
 * Creates the single network channel and binds every packet type to an id, an encoder, a decoder
 * and a handler, each limited to one direction. register has to run on both sides, because the ids
 * come from the order of its calls. Each handler is wrapped by client or server, which queue the
 * work on the receiving side's main thread and mark the packet handled. send delivers a
 * server-to-client packet to one player.
 */
package vellenix.network;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import vellenix.aspect.editor.AspectEditorServer;
import vellenix.client.AspectEditorScreen;
import vellenix.client.ClientAddonDefinitions;
import vellenix.client.ClientBrowserRecipes;
import vellenix.client.ClientBookSession;
import vellenix.client.ClientItemAspects;
import vellenix.client.ClientKnowledge;
import vellenix.client.ClientPackData;
import vellenix.client.FocusRadialScreen;
import vellenix.client.InventoryAspectOverlay;
import vellenix.content.HoverFlight;
import vellenix.content.WarpLoginProtection;
import vellenix.research.sync.KnowledgeTransfer;

/** The mod's one channel. Every packet is registered here with its codec and handler. */
public final class TCNetwork {
    /**
     * Both ends compare this string exactly, so a client and a server holding different values
     * refuse each other's channel.
     */
    private static final String VERSION = "1";
    /**
     * The client-side and server-side acceptance checks are both plain equality with VERSION.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(ResourceLocation.fromNamespaceAndPath("thaumcraft", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    /**
     * The class has only static members and is never instantiated.
     */
    private TCNetwork() {}

    /** Ids follow registration order, so both ends must register the same packets in the same order. */
    public static void register() {
        // Ids start at 0: PackDataPacket gets 0, KnowledgeTransfer.Frame gets 1, FocusEffectPacket
        // gets 2, and so on. Adding a registration anywhere but the end renumbers every later
        // packet.
        int id = 0;
        // Receivers that need the connection read it from the context inside the queued work, when
        // the packet is handled.
        CHANNEL.registerMessage(id++, PackDataPacket.class, PackDataPacket::encode, PackDataPacket::decode,
                (packet, context) -> client(context, () -> ClientPackData.receive(packet, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Knowledge frames go to ClientKnowledge together with the connection they arrived on.
        CHANNEL.registerMessage(id++, KnowledgeTransfer.Frame.class, KnowledgeTransfer.Frame::encode, KnowledgeTransfer.Frame::decode,
                (frame, context) -> client(context, () -> ClientKnowledge.receive(frame, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, FocusEffectPacket.class, FocusEffectPacket::encode, FocusEffectPacket::decode,
                (packet, context) -> client(context, () -> FocusEffectPacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Aspect data frames follow the same pattern and end in ClientItemAspects.
        CHANNEL.registerMessage(id++, AspectDataFrame.class, AspectDataFrame::encode, AspectDataFrame::decode,
                (frame, context) -> client(context, () -> ClientItemAspects.receive(frame, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // AspectEditorOpen, AspectEditorSave and AspectEditorResult make up the editor's exchange:
        // open and result go to the client, and save goes to the server.
        CHANNEL.registerMessage(id++, AspectEditorOpen.class, AspectEditorOpen::encode, AspectEditorOpen::decode,
                (packet, context) -> client(context, () -> AspectEditorScreen.open(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Editor saves touch the pack repository and the reload, so they run on the server thread.
        CHANNEL.registerMessage(id++, AspectEditorSave.class, AspectEditorSave::encode, AspectEditorSave::decode,
                (frame, context) -> server(context, player -> AspectEditorServer.save(player, frame)), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, AspectEditorResult.class, AspectEditorResult::encode, AspectEditorResult::decode,
                (packet, context) -> client(context, () -> AspectEditorScreen.result(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Addon definitions are handed to ClientAddonDefinitions with their connection.
        CHANNEL.registerMessage(id++, AddonDefinitionsPacket.class, AddonDefinitionsPacket::encode, AddonDefinitionsPacket::decode,
                (packet, context) -> client(context, () -> ClientAddonDefinitions.receive(packet, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // WarpGainPacket and ScanFeedbackPacket are handled by their own static show methods,
        // which print chat lines.
        CHANNEL.registerMessage(id++, WarpGainPacket.class, WarpGainPacket::encode, WarpGainPacket::decode,
                (packet, context) -> client(context, () -> WarpGainPacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, ScanFeedbackPacket.class, ScanFeedbackPacket::encode, ScanFeedbackPacket::decode,
                (packet, context) -> client(context, () -> ScanFeedbackPacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // BookOpenPacket and BookResultPacket both go to ClientBookSession, along with the
        // connection they came on.
        CHANNEL.registerMessage(id++, BookOpenPacket.class, BookOpenPacket::encode, BookOpenPacket::decode,
                (packet, context) -> client(context, () -> ClientBookSession.open(packet, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, BookResultPacket.class, BookResultPacket::encode, BookResultPacket::decode,
                (packet, context) -> client(context, () -> ClientBookSession.receive(packet, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Book actions read and change the server's knowledge, so they run on the server thread.
        CHANNEL.registerMessage(id++, BookActionPacket.class, BookActionPacket::encode, BookActionPacket::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The recipe request runs the packet's own handle, with the sending player supplied by
        // server.
        CHANNEL.registerMessage(id++, BookRecipeRequest.class, BookRecipeRequest::encode, BookRecipeRequest::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(id++, LensPacket.class, LensPacket::encode, LensPacket::decode,
                (packet, context) -> client(context, () -> LensPacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // CluePacket, like LensPacket, is handled by its own show method on the client only.
        CHANNEL.registerMessage(id++, CluePacket.class, CluePacket::encode, CluePacket::decode,
                (packet, context) -> client(context, () -> CluePacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // ResearchCompletionPacket.show prints nothing when there is no local player.
        CHANNEL.registerMessage(id++, ResearchCompletionPacket.class, ResearchCompletionPacket::encode, ResearchCompletionPacket::decode,
                (packet, context) -> client(context, () -> ResearchCompletionPacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // LegacyEffectPacket.show runs only on a client, as every PLAY_TO_CLIENT handler here
        // does.
        CHANNEL.registerMessage(id++, LegacyEffectPacket.class, LegacyEffectPacket::encode, LegacyEffectPacket::decode,
                (packet, context) -> client(context, () -> LegacyEffectPacket.show(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // The client's first gameplay input ends the login protection; the packet carries nothing.
        CHANNEL.registerMessage(id++, FirstGameplayInput.class, (packet, buffer) -> { }, buffer -> new FirstGameplayInput(),
                (packet, context) -> server(context, WarpLoginProtection::firstInput), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Golem bell resets act for the sending player on the server thread.
        CHANNEL.registerMessage(id++, GolemBellResetPacket.class, GolemBellResetPacket::encode, GolemBellResetPacket::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // One-click altar setup changes pedestals and the inventory, so it runs on the server thread.
        CHANNEL.registerMessage(id++, InfusionPlacePacket.class, InfusionPlacePacket::encode, InfusionPlacePacket::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The focus wheel and the area key read and change the inventory and the held wand, so they run on the server thread.
        CHANNEL.registerMessage(id++, FocusListRequest.class, FocusListRequest::encode, FocusListRequest::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // FocusListReply travels the opposite way from FocusListRequest, and the radial screen
        // receives it together with the connection.
        CHANNEL.registerMessage(id++, FocusListReply.class, FocusListReply::encode, FocusListReply::decode,
                (packet, context) -> client(context, () -> FocusRadialScreen.receive(packet, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(id++, FocusChangePacket.class, FocusChangePacket::encode, FocusChangePacket::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // WandAreaPacket.handle receives the sending player and checks for a missing player
        // itself.
        CHANNEL.registerMessage(id++, WandAreaPacket.class, WandAreaPacket::encode, WandAreaPacket::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The overlay's question about the player's own aspects reads the server's knowledge, so it runs on the server thread.
        CHANNEL.registerMessage(id++, InventoryAspectsRequest.class, InventoryAspectsRequest::encode, InventoryAspectsRequest::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // The reply for the overlay is handed to InventoryAspectOverlay on the client.
        CHANNEL.registerMessage(id++, InventoryAspectsReply.class, InventoryAspectsReply::encode, InventoryAspectsReply::decode,
                (packet, context) -> client(context, () -> InventoryAspectOverlay.receive(packet, context.get().getNetworkManager())), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Recipe viewer rows go to whichever viewer runs on the client (ClientBrowserRecipes.receiver).
        CHANNEL.registerMessage(id++, BrowserRecipesPacket.class, BrowserRecipesPacket::encode, BrowserRecipesPacket::decode,
                (packet, context) -> client(context, () -> ClientBrowserRecipes.receiver.accept(packet)), Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Like FirstGameplayInput, the hover toggle has no fields. Its encoder writes nothing and
        // its decoder makes a new instance, so only the sender matters to HoverFlight::request.
        CHANNEL.registerMessage(id++, HoverTogglePacket.class, (packet, buffer) -> { }, buffer -> new HoverTogglePacket(),
                (packet, context) -> server(context, HoverFlight::request), Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Research table actions change the note and the knowledge, so they run on the server thread.
        CHANNEL.registerMessage(id++, ResearchTableActionPacket.class, ResearchTableActionPacket::encode, ResearchTableActionPacket::decode,
                (packet, context) -> server(context, packet::handle), Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /** Sends a registered server-to-client packet to one player. */
    public static void send(ServerPlayer player, Object packet) {
        // The packet must be an instance of a class registered above; PLAYER targets exactly the
        // given player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Server handlers read or change the world, so they run on the server thread, for the player who sent the packet. */
    private static void server(Supplier<NetworkEvent.Context> context, Consumer<ServerPlayer> handler) {
        // getSender is called inside the queued work, on the server thread. For these
        // PLAY_TO_SERVER packets it gives the player whose connection delivered the packet, and
        // handlers such as WandAreaPacket.handle still check it for null.
        context.get().enqueueWork(() -> handler.accept(context.get().getSender()));
        // The packet is marked handled at once, while its work is still queued, so the network
        // layer does not treat it as unhandled.
        context.get().setPacketHandled(true);
    }

    /** Client handlers use client classes, so they run only where there is a client. */
    private static void client(Supplier<NetworkEvent.Context> context, Runnable handler) {
        context.get().enqueueWork(() -> {
            // The check runs inside the queued work. A dedicated server registers the same
            // handlers to keep the ids in step, and this check keeps it from ever running code
            // that touches client classes.
            if (FMLEnvironment.dist.isClient()) handler.run();
        });
        context.get().setPacketHandled(true);
    }
}
