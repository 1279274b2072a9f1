// Stand-in for Minecraft's PathPackResources (host): a pack read from a folder.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String id;
    private final Path root;

    public PathPackResources(String id, Path root) {
        this.id = id;
        this.root = root;
    }

    @Override public String m_5542_() { return id; }

    @Override public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        Path base = root.resolve(type.m_10305_()).resolve(namespace);
        Path start = base.resolve(path);
        if (!Files.isDirectory(start)) return;
        try (Stream<Path> files = Files.walk(start)) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> {
                ResourceLocation id = ResourceLocation.m_135820_(namespace + ":" + base.relativize(file).toString().replace('\\', '/'));
                // Files whose names are not valid ids are skipped, as the game does.
                if (id != null) output.accept(id, () -> Files.newInputStream(file));
            });
        } catch (IOException e) {
            // Thrown here; Minecraft's logs a listing error and keeps what it has listed.
            throw new UncheckedIOException(e);
        }
    }

    @Override public IoSupplier<InputStream> m_8017_(String... path) {
        Path file = root.resolve(String.join("/", path));
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override public Set<String> getNamespaces(PackType type) {
        Path base = root.resolve(type.m_10305_());
        if (!Files.isDirectory(base)) return Set.of();
        try (Stream<Path> entries = Files.list(base)) {
            return entries.filter(Files::isDirectory).map(dir -> dir.getFileName().toString()).filter(ResourceLocation::m_135843_).collect(TreeSet::new, Set::add, Set::addAll);
        } catch (IOException e) {
            // Thrown here too; Minecraft's logs the error instead.
            throw new UncheckedIOException(e);
        }
    }
}
