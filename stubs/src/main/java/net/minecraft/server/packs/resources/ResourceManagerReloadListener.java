// Stand-in for Minecraft's ResourceManagerReloadListener (host): a listener that only applies.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager); // onResourceManagerReload

    /**
     * Runs straight away; the game waits at the preparation barrier and then calls this on the
     * game executor.
     */
    @Override default void reload(ResourceManager manager) { m_6213_(manager); }
}
