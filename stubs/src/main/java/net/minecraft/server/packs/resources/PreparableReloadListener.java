// Stand-in for Minecraft's PreparableReloadListener (host): the host runs each listener in turn on its own thread.
package net.minecraft.server.packs.resources;

/**
 * In the game, reload takes a preparation barrier, profilers and executors and returns a
 * CompletableFuture; here it is a plain synchronous call.
 */
public interface PreparableReloadListener {
    /** The host's reload: prepare and apply, one listener after another. */
    void reload(ResourceManager manager);
}
