/*
 * Serves files from a folder on disk as a resource pack, restricted to a fixed set of relative
 * paths given at construction. Paths that fail OriginalResources.safePath are dropped up front,
 * and every lookup, listing and namespace query consults only that set. A file is opened only if
 * it is a regular file reached without following links; any other result is null and is treated as
 * absent.
 */
package vellenix.resources;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * A pack over a folder the mod wrote under the game directory. Only the listed relative paths are
 * served, so leftovers from an earlier run and anything else put into the folder stay invisible.
 */
public final class ExternalResourcePack implements PackResources {
    private final String packId;
    private final Path directory;
    private final Set<String> allowed;

    public ExternalResourcePack(String packId, Path directory, Set<String> allowed) {
        this.packId = packId;
        this.directory = directory;
        TreeSet<String> safe = new TreeSet<>();
        for (String path : allowed) if (OriginalResources.safePath(path)) safe.add(path);
        // An immutable copy, so the caller's set can change afterwards without affecting the pack.
        this.allowed = Set.copyOf(safe);
    }

    @Override public String m_5542_() { return packId; }

    @Override public IoSupplier<InputStream> m_8017_(String... path) {
        // Segments are joined with "/", the same form the allowed set stores.
        return open(String.join("/", path));
    }

    private IoSupplier<InputStream> open(String path) {
        // The set is checked before the disk is touched, so an unlisted file is never read even if
        // it exists.
        if (!allowed.contains(path)) return null;
        Path file = directory.resolve(path);
        // Links are not followed, so a link placed in the folder cannot expose another file.
        return Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS) ? () -> Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS) : null;
    }

    @Override public void listResources(PackType type, String namespace, String path,
                                        BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        String base = type.m_10305_() + "/" + namespace + "/";
        // An empty path lists the whole namespace; otherwise the trailing "/" keeps "tex" from
        // also matching files under "textures".
        String start = path.isEmpty() ? base : base + path + "/";
        for (String file : allowed) {
            if (!file.startsWith(start)) continue;
            // The type prefix and namespace are stripped: for a prefix P, "P/ns/a/b.png" listed
            // under ns becomes ns:a/b.png. A null id or a file missing on disk is skipped.
            ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + file.substring(base.length()));
            IoSupplier<InputStream> input = open(file);
            if (id != null && input != null) output.accept(id, input);
        }
    }

    @Override public Set<String> getNamespaces(PackType type) {
        TreeSet<String> namespaces = new TreeSet<>();
        String base = type.m_10305_() + "/";
        for (String file : allowed) {
            if (!file.startsWith(base)) continue;
            String rest = file.substring(base.length());
            int slash = rest.indexOf('/');
            // A file lying directly under the type prefix has no namespace folder and is ignored,
            // as is a folder name that fails m_135843_.
            if (slash > 0 && ResourceLocation.m_135843_(rest.substring(0, slash))) namespaces.add(rest.substring(0, slash));
        }
        return namespaces;
    }
}
