// Stand-in for Forge's ExistingFileHelper (host): tells data providers whether a resource they reference exists: on the classpath, in a host pack, or declared as generated.
package net.minecraftforge.common.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ExistingFileHelper {
    private final Set<String> hostNamespaces;
    private final Set<String> generated = new HashSet<>();

    /** hostNamespaces: namespaces whose packs the real host ships (Minecraft's own jar), which are not rebuilt here and so count as present. */
    public ExistingFileHelper(Set<String> hostNamespaces) { this.hostNamespaces = Set.copyOf(hostNamespaces); }

    /** Declares a file that is not among the existing resources (made by this run or fetched later) as present. */
    public void trackGenerated(ResourceLocation location, PackType type, String suffix, String folder) {
        generated.add(file(location, type, suffix, folder));
    }

    /**
     * Looks only on the classpath, in the host namespaces and among generated files. Forge's
     * searches the resource packs it was given, and answers true to everything when it is
     * disabled.
     */
    public boolean exists(ResourceLocation location, PackType type, String suffix, String folder) {
        String file = file(location, type, suffix, folder);
        return generated.contains(file) || hostNamespaces.contains(location.m_135827_())
                || ExistingFileHelper.class.getClassLoader().getResource(file) != null;
    }

    /** The file's path inside a pack: assets/<namespace>/textures/block/x.png for (ns:block/x, CLIENT_RESOURCES, ".png", "textures"). */
    private static String file(ResourceLocation location, PackType type, String suffix, String folder) {
        return type.m_10305_() + "/" + location.m_135827_() + "/" + folder + "/" + location.m_135815_() + suffix;
    }
}
