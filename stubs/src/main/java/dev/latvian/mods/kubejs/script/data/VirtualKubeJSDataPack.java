// Stand-in for KubeJS's VirtualKubeJSDataPack (host): a data pack held in memory, filled by scripts and plugins during a reload.
package dev.latvian.mods.kubejs.script.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class VirtualKubeJSDataPack implements PackResources {
    /** The high pack loads after every other pack, the low one before them. */
    public final boolean high;
    /** By id string, so files list in id order as from a folder. */
    private final Map<String, byte[]> data = new TreeMap<>();

    public VirtualKubeJSDataPack(boolean high) {
        this.high = high;
    }

    /** The file data/<namespace>/<path>; the path includes its extension. A later file at the same id replaces it. */
    public void addData(ResourceLocation id, String content) {
        data.put(id.toString(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String m_5542_() { // packId
        return high ? "kubejs:virtual_data_high" : "kubejs:virtual_data_low";
    }

    @Override
    public void listResources(PackType type, String namespace, String path, BiConsumer<ResourceLocation, IoSupplier<InputStream>> output) {
        if (type != PackType.SERVER_DATA) return;
        data.forEach((key, bytes) -> {
            ResourceLocation id = new ResourceLocation(key);
            if (id.m_135827_().equals(namespace) && (path.isEmpty() || id.m_135815_().startsWith(path + "/")))
                output.accept(id, () -> new ByteArrayInputStream(bytes));
        });
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        Set<String> namespaces = new TreeSet<>();
        if (type == PackType.SERVER_DATA) data.keySet().forEach(key -> namespaces.add(new ResourceLocation(key).m_135827_()));
        return namespaces;
    }

    /** The pack has no files at its root, not even pack.mcmeta. */
    @Override
    public IoSupplier<InputStream> m_8017_(String... path) { // getRootResource
        return null;
    }
}
