package vellenix.client;

/** The client's view of the recipe data the recipe browsers show. */
public final class ClientBrowserRecipes {
    /**
     * Raised whenever the research definitions the client shows change, so recipe browsers know
     * their research rows are out of date.
     */
    public static int dataVersion;

    private ClientBrowserRecipes() {}
}
