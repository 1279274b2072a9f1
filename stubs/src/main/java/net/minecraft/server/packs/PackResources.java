// Stand-in for Minecraft's PackResources (host): a pack's id and the host-side reads of its files.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    String m_5542_(); // packId

    /** Every file under {@code <type>/<namespace>/<path>}, by its id (namespace and path below the type folder). */
    void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output);

    Set<String> getNamespaces(PackType type);

    /** getRootResource: a file at the pack's root such as pack.mcmeta, or null when there is none. */
    IoSupplier<InputStream> m_8017_(String... path);

    /**
     * Closing does nothing by default here; Minecraft's leaves close to each pack type.
     */
    @Override default void close() {}
}
