// Stand-in for Forge's IModInfo (host): only the members this mod calls.
package net.minecraftforge.forgespi.language;

import java.util.List;

public interface IModInfo {
    String getModId();

    /** The mod's displayName in its mods.toml, else its id. */
    String getDisplayName();

    /** The mod's version in its mods.toml. */
    org.apache.maven.artifact.versioning.ArtifactVersion getVersion();

    /** The mod file the mod was loaded from. */
    IModFileInfo getOwningFile();

    /** The mod's [[mods]] entry in its mods.toml. */
    IConfigurable getConfig();

    /** The mod's [[dependencies.<modid>]] entries. */
    List<? extends ModVersion> getDependencies();

    interface ModVersion {
        String getModId();
    }
}
