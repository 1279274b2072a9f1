// Stand-in for Minecraft's IoSupplier (host): opens a pack file on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
