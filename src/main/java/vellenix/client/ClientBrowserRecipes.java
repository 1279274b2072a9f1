/*
 * Holds two static hooks that link the client to a recipe viewer: a counter that signals changed
 * research data, and a packet consumer that discards packets by default, so senders never check
 * for null.
 */
package vellenix.client;

import java.util.function.Consumer;

import vellenix.network.BrowserRecipesPacket;

/** The client's view of the recipe data the recipe browsers show. */
public final class ClientBrowserRecipes {
    /**
     * Raised whenever the research definitions the client shows change, so recipe browsers know
     * their research rows are out of date.
     */
    public static int dataVersion;

    /**
     * Where the server's recipe viewer rows go: the running viewer's handler (ThaumcraftJei), and
     * nowhere while none runs.
     */
    public static Consumer<BrowserRecipesPacket> receiver = packet -> {};

    private ClientBrowserRecipes() {}
}
