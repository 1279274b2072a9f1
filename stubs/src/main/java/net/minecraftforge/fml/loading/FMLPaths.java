// Stand-in for Forge's FMLPaths (host): the game folder and the folders below it.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) { this.relative = relative; }

    public static void loadAbsolutePaths(Path gameDirectory) {
        // The folders are not created here, unlike Forge; loadConfigs creates the config folder
        // itself.
        for (FMLPaths path : values()) path.absolute = gameDirectory.toAbsolutePath().normalize().resolve(path.relative);
    }

    public Path get() { return absolute; }
}
