/*
 * Holds the client side of a research-book session: the server-issued token, the connection it
 * arrived on, and the action bookkeeping kept in one shared BookClientState. open() checks that an
 * open packet came over the live connection, records both, builds navigation and screens, and
 * shows either the browser or an auto-opened first-meet tutorial. The request, listen and creative
 * senders emit a BookActionPacket only while that same connection is still current, and receive()
 * accepts results only from it. close(), logout and clear() drop the connection, so every sender
 * returns false until the next accepted open.
 */
package vellenix.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.config.TCConfig;
import vellenix.content.TCSounds;
import vellenix.network.BookActionPacket;
import vellenix.network.BookOpenPacket;
import vellenix.network.BookResultPacket;
import vellenix.network.TCNetwork;
import vellenix.research.BookClientState;
import vellenix.research.ResearchBookNavigation;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchPages;

import thaumcraft.api.research.ResearchBookLifecycle;

/** Authenticated client book-session credential and action sender. */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientBookSession {
    /**
     * Connection the current session was opened on; null before any open and after clear().
     * Senders, token() and receive() all test it with current().
     */
    private static Connection connection;
    /**
     * Reused for every session and reset in place by clear() rather than replaced, so the field
     * never changes.
     */
    private static final BookClientState state = new BookClientState();

    private ClientBookSession() {}

    /**
     * Logs receipt, rejects a packet whose source is not the live connection, and otherwise logs
     * which screen ended up shown. A runtime failure during setup is logged as FAILED under the
     * same token and rethrown to the caller.
     */
    public static void open(BookOpenPacket packet, Connection source) {
        ResearchBookLifecycle.Stage lifecycle = ResearchBookLifecycle.Stage.PACKET_RECEIVED;
        ResearchBookLifecycle.observe(lifecycle, null, packet.token(), "received");
        if (!current(source)) {
            ResearchBookLifecycle.observe(ResearchBookLifecycle.Stage.REJECTED, null, packet.token(), "stale connection");
            return;
        }
        try {
        openAccepted(packet, source);
        } catch (RuntimeException failure) {
            ResearchBookLifecycle.observe(ResearchBookLifecycle.Stage.FAILED, null, packet.token(), failure.toString());
            throw failure;
        }
        // Reads the screen now in front so the SCREEN_CREATED entry shows whether the browser, the
        // reader or something else is displayed.
        net.minecraft.client.gui.screens.Screen screen = Minecraft.m_91087_().f_91080_;
        ResearchBookLifecycle.observe(ResearchBookLifecycle.Stage.SCREEN_CREATED, null,
                packet.token(), "active=" + active() + ", screen=" + (screen == null ? "null"
                : screen.getClass().getName()));
    }

    /**
     * Relies on open() having checked source with current(). The connection is stored before
     * state.open, so the new token is only honoured through the connection that delivered it.
     */
    private static void openAccepted(BookOpenPacket packet, Connection source) {
        connection = source;
        state.open(packet.token());
        // The creative flag and both tutorial options are passed as suppliers rather than values
        // read here; the creative supplier yields false while there is no local player.
        ResearchBookNavigation navigation = new ResearchBookNavigation(new ResearchBrowser(
                ResearchCatalogs.bundled(),
                ResearchCatalogs::enabled,
                () -> Minecraft.m_91087_().f_91074_ != null
                && Minecraft.m_91087_().f_91074_.m_150110_().f_35937_,
                () -> TCConfig.CLIENT.showTutorials.get(),
                () -> TCConfig.CLIENT.showGuideTutorials.get()),
                ResearchPages.bundled());
        com.mojang.blaze3d.platform.Window window = Minecraft.m_91087_().m_91268_();
        // Sizes the navigation viewport from the window dimensions and the maximum-browser client
        // option.
        vellenix.research.ResearchBrowserLayout layout =
                vellenix.research.ResearchBrowserLayout.of(window.m_85445_(),
                        window.m_85446_(),
                        TCConfig.CLIENT.maximumResearchBrowser.get());
        navigation.viewport(layout.viewportWidth(), layout.viewportHeight());
        // Without a synchronized display snapshot the navigation is not refreshed. Known aspects
        // are rekeyed by tag string into an insertion-ordered map, so its order follows the
        // snapshot's iteration.
        ClientKnowledge.displaySnapshot().ifPresent(knowledge -> {
            java.util.LinkedHashMap<String, Integer> discovered =
                    new java.util.LinkedHashMap<>();
            knowledge.knownAspects().forEach((aspect, count) -> discovered.put(aspect.tag(), count));
            navigation.refresh(knowledge, discovered,
                    TCConfig.SERVER.researchDifficulty.get());
        });
        // Restoring the saved position is best-effort: an I/O error is logged and the browser
        // keeps its default location.
        try {
            locations().load(locationKey()).ifPresent(navigation::restoreLocation);
        } catch (java.io.IOException error) {
            org.slf4j.LoggerFactory.getLogger(ClientBookSession.class)
                    .warn("Cannot load book location", error);
        }
        // Pages go to the crafting-artwork renderer first; when it declines one, IMAGE pages pass
        // and any other type throws IllegalArgumentException instead of drawing nothing.
        ResearchBrowserScreen.ReaderFactory readerFactory = (tree, nav) -> new ResearchReaderScreen(
                tree,
                nav,
                (reader, graphics, page, side, x, y, mx, my) -> {
            if (!ResearchCraftingArtwork.draw(reader, graphics, page, side, x, y, mx, my) &&
                    page.type() != vellenix.research.ResearchPage.Type.IMAGE)
                throw new IllegalArgumentException("Unsupported book page " + page.type());
        });
        ResearchBrowserScreen browserScreen = new ResearchBrowserScreen(packet.token(),
                navigation, readerFactory);
        // Auto-opening needs all of: no research named in the packet, tutorials enabled, and an
        // enabled TUT_FIRST_MEET entry in the bundled catalog; the per-key seen flag is checked
        // next.
        boolean autoOpenedFirstMeet = false;
        if (packet.research().isEmpty()
                && TCConfig.CLIENT.showTutorials.get()
                && ResearchCatalogs.bundled().find("TUT_FIRST_MEET")
                .filter(ResearchCatalogs::enabled).isPresent()) {
            try {
                if (!locations().hasSeenFirstMeet(locationKey())) {
                    // Marked seen before the open attempt, so even when navigation.open returns
                    // false the tutorial is not offered again for this key and the plain browser
                    // is shown instead.
                    locations().markSeenFirstMeet(locationKey());
                    navigation.selectCategory("TUTORIAL");
                    navigation.focus("TUT_FIRST_MEET");
                    if (navigation.open("TUT_FIRST_MEET", false)) {
                        // The reader is built over browserScreen and navigation, and it replaces
                        // the browser as the displayed screen.
                        Minecraft.m_91087_().m_91152_(readerFactory.create(browserScreen, navigation));
                        autoOpenedFirstMeet = true;
                    }
                }
            } catch (java.io.IOException error) {
                org.slf4j.LoggerFactory.getLogger(ClientBookSession.class)
                        .warn("Cannot check first-meet tutorial state", error);
            }
        }
        if (!autoOpenedFirstMeet) {
            Minecraft.m_91087_().m_91152_(browserScreen);
            // A non-empty research key makes the browser locate that entry once it is displayed.
            if (!packet.research().isEmpty()) browserScreen.locateRecipe(packet.research());
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) player.m_5496_(TCSounds.PAGE.get(), 1, 1);
    }

    /**
     * Uses the current token; false when no session is active on the live connection.
     */
    public static boolean request(String key) {
        return token().map(owner -> request(owner, key)).orElse(false);
    }

    /**
     * Builds a new store on each call for config/thaumcraft/book-locations.json under the game
     * directory; no store instance is kept.
     */
    private static vellenix.research.BookLocationStore locations() {
        return new vellenix.research.BookLocationStore(Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config/thaumcraft/book-locations.json"));
    }

    /**
     * Key is the integrated server's world root as a normalized absolute path, else the remote
     * server entry's string, else "local-network", followed by "#" and the player's UUID. Needs a
     * non-null local player.
     */
    private static String locationKey() {
        Minecraft minecraft = Minecraft.m_91087_();
        net.minecraft.client.server.IntegratedServer local = minecraft.m_91092_();
        net.minecraft.client.multiplayer.ServerData remote = minecraft.m_91089_();
        String world = local != null
                ? local.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                .toAbsolutePath().normalize().toString()
                : remote != null ? remote.f_105363_ : "local-network";
        return world + "#" + minecraft.f_91074_.m_20148_();
    }

    /**
     * Skipped without a player because locationKey() reads the player's UUID; save errors are only
     * logged.
     */
    public static void remember(ResearchBookNavigation navigation) {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        try {
            locations().save(locationKey(), navigation.location());
        } catch (java.io.IOException error) {
            org.slf4j.LoggerFactory.getLogger(ClientBookSession.class)
                    .warn("Cannot save book location", error);
        }
    }

    /**
     * state.request decides whether an action is issued; when it returns empty nothing is sent and
     * false is returned.
     */
    public static boolean request(UUID owner, String key) {
        if (!current(connection)) return false;
        java.util.Optional<BookActionPacket> packet = state.request(owner, key);
        packet.ifPresent(TCNetwork.CHANNEL::sendToServer);
        return packet.isPresent();
    }

    public static boolean listen(UUID owner, String key) {
        if (!current(connection)) return false;
        java.util.Optional<BookActionPacket> packet = state.request(owner, key,
                BookActionPacket.Action.LISTEN);
        packet.ifPresent(TCNetwork.CHANNEL::sendToServer);
        return packet.isPresent();
    }

    /**
     * current() runs first and guarantees a local player, so the ability check that follows cannot
     * meet a null player.
     */
    public static boolean creative(UUID owner, String key) {
        if (!current(connection) || !Minecraft.m_91087_().f_91074_.m_150110_().f_35937_)
            return false;
        java.util.Optional<BookActionPacket> packet = state.request(owner,
                key, BookActionPacket.Action.CREATIVE_COMPLETE);
        packet.ifPresent(TCNetwork.CHANNEL::sendToServer);
        return packet.isPresent();
    }

    /**
     * Results count only when they come on the session's own connection and it is still live;
     * anything else is dropped silently.
     */
    public static void receive(BookResultPacket packet, Connection source) {
        if (!current(source) || source != connection) return;
        state.receive(packet);
    }

    public static java.util.Optional<BookResultPacket> takeResult(UUID owner) {
        return state.takeResult(owner);
    }

    /**
     * Hides the token once the connection stops being current, even though state may still hold
     * it.
     */
    public static java.util.Optional<UUID> token() {
        return current(connection) ? state.token() : java.util.Optional.empty();
    }

    public static boolean active() { return token().isPresent(); }

    public static boolean active(UUID owner) {
        return current(connection) && state.active(owner);
    }

    /**
     * Unlike active(), this is not gated on the connection.
     */
    public static boolean waiting() { return state.waiting(); }

    /**
     * Sends a close for the live token if there is one, then clears regardless, so with no session
     * it only resets.
     */
    public static void close() {
        token().ifPresent(ClientBookSession::close);
        clear();
    }

    /**
     * The close packet goes out only while the connection is current, but the CLOSED event is
     * recorded either way; the stored connection is left as is.
     */
    public static void close(UUID owner) {
        if (current(connection))
            state.close(owner).ifPresent(TCNetwork.CHANNEL::sendToServer);
        ResearchBookLifecycle.observe(ResearchBookLifecycle.Stage.CLOSED,
                null, owner, "client closed");
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }

    private static void clear() {
        connection = null;
        state.clear();
    }

    /**
     * True only for a non-null, still-connected source while a player exists and the active packet
     * listener's connection is that same object; identity, not equality, is compared.
     */
    private static boolean current(Connection source) {
        Minecraft minecraft = Minecraft.m_91087_();
        return source != null && source.m_129536_() && minecraft.f_91074_ != null
                && minecraft.m_91403_() != null
                && minecraft.m_91403_().m_104910_() == source;
    }
}
