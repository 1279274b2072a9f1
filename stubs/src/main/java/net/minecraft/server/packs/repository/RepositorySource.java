// Stand-in for Minecraft's RepositorySource (host): something that offers packs to a pack repository.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

@FunctionalInterface
public interface RepositorySource {
    void m_7686_(Consumer<Pack> onLoad); // loadPacks
}
