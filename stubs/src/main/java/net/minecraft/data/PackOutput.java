// Stand-in for Minecraft's PackOutput (host): the root folder of a data run and its assets/data halves.
package net.minecraft.data;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;

public class PackOutput {
    private final Path outputFolder;

    public PackOutput(Path outputFolder) { this.outputFolder = outputFolder; }

    public Path m_247566_(Target target) { return outputFolder.resolve(target.directory); } // getOutputFolder

    public PathProvider m_245269_(Target target, String kind) { return new PathProvider(this, target, kind); } // createPathProvider

    public enum Target {
        DATA_PACK("data"), RESOURCE_PACK("assets");

        final String directory;

        Target(String directory) { this.directory = directory; }
    }

    /** Files of one kind (a folder such as "loot_tables") under one half of the pack: <root>/<namespace>/<kind>/<path>. */
    public static class PathProvider {
        private final Path root;
        private final String kind;

        PathProvider(PackOutput output, Target target, String kind) {
            this.root = output.m_247566_(target);
            this.kind = kind;
        }

        public Path m_245731_(ResourceLocation id) { // json
            return m_245275_(id, "json");
        }

        public Path m_245275_(ResourceLocation id, String extension) { // file
            return root.resolve(id.m_135827_()).resolve(kind).resolve(id.m_135815_() + "." + extension);
        }
    }
}
