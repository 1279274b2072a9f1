/*
 * Keeps the player's research knowledge as synchronized from the server over the connection seen
 * at login. receive() feeds frames to a KnowledgeTransfer.Receiver; whenever it reports a complete
 * snapshot, the knowledge, a presentation reader, the filtered display snapshot and the known
 * aspect tags are rebuilt together and revision rises. Login resets to empty, and logout or
 * invalid data clears everything. Snapshot and mutating methods demand the client thread, while
 * the reader and tag set are volatile and readable without that check.
 */
package vellenix.client;

import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.PlayerKnowledge;
import vellenix.research.sync.KnowledgeTransfer;

import thaumcraft.api.aspects.AspectViews;

/** Client-side authenticated snapshot assembly with explicit replacement state. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientKnowledge {
    private static Connection connection;
    private static KnowledgeTransfer.Receiver receiver;
    private static PlayerKnowledge knowledge;
    /**
     * Knowledge limited to aspects the presentation reader marks visible; replaced, never mutated,
     * on each snapshot.
     */
    private static java.util.Optional<PlayerKnowledge> cachedDisplaySnapshot =
            java.util.Optional.empty();
    private static volatile java.util.Set<String> knownAspectTags = java.util.Set.of();
    private static volatile AspectViews.Reader presentationReader = AspectViews.Reader.empty();
    /**
     * Rises on each accepted snapshot and each clear, so a changed value means knowledge was
     * replaced.
     */
    private static long revision;


    /** Returns the reader built from the last synchronized knowledge. */
    public static AspectViews.Reader presentationReader() {
        return presentationReader;
    }


    /** Returns the currently replaced browser snapshot without copying it. */
    public static java.util.Optional<PlayerKnowledge> displaySnapshot() {
        requireThread();
        return cachedDisplaySnapshot;
    }

    public static long revision() {
        return revision;
    }

    private ClientKnowledge() {
    }

    public static Optional<PlayerKnowledge> snapshot() {
        requireThread();
        // Hands out a copy so callers cannot alter the stored knowledge.
        return Optional.ofNullable(knowledge).map(PlayerKnowledge::copy);
    }

    public static java.util.Set<String> knownAspectTags() {
        return knownAspectTags;
    }

    @SubscribeEvent public static void login(ClientPlayerNetworkEvent.LoggingIn event) {
        requireThread();
        connection = event.getConnection();
        // The receiver is bound to the logging-in player's UUID.
        receiver = new KnowledgeTransfer.Receiver(event.getPlayer().m_20148_());
        knowledge = null;
        cachedDisplaySnapshot = java.util.Optional.empty();
        presentationReader = AspectViews.Reader.empty();
        knownAspectTags = java.util.Set.of();
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        requireThread();
        // A null event connection clears unconditionally; otherwise only the matching connection
        // clears, leaving state from a newer login alone.
        if (event.getConnection() == null || event.getConnection() == connection) clear();
    }

    public static void receive(KnowledgeTransfer.Frame frame, Connection source) {
        requireThread();
        Minecraft minecraft = Minecraft.m_91087_();
        // Frames are ignored without a receiver, from a connection other than the login one, or
        // once that connection is no longer the live, connected listener.
        if (receiver == null || source != connection
                || minecraft.m_91403_() == null
                || minecraft.m_91403_().m_104910_() != source
                || !source.m_129536_()) return;
        try {
            if (receiver.accept(frame)) {
                knowledge = receiver.snapshot().orElseThrow().toKnowledge(TCAspects.catalog());
                revision++;
                AspectViews.Reader reader = AspectViews.Reader.of(knowledge);
                presentationReader = reader;
                cachedDisplaySnapshot = java.util.Optional.of(knowledge.aspectView(
                        aspect -> AspectViews.visible(reader, aspect.tag())));
                knownAspectTags = knowledge.knownAspects().keySet().stream()
                        .map(Aspect::tag).collect(Collectors.toUnmodifiableSet());
            }
        } catch (RuntimeException invalid) {
            VelleNix.LOGGER.error("Invalid Thaumcraft knowledge synchronization", invalid);
            clear();
            source.m_129507_(Component.m_237113_("Unable to synchronize Thaumcraft knowledge."));
        }
    }

    private static void clear() {
        connection = null;
        receiver = null;
        knowledge = null;
        cachedDisplaySnapshot = java.util.Optional.empty();
        presentationReader = AspectViews.Reader.empty();
        knownAspectTags = java.util.Set.of();
        revision++;
    }

    private static void requireThread() {
        if (!Minecraft.m_91087_().m_18695_())
            throw new IllegalStateException("Client knowledge must be accessed on the client thread");
    }
}
