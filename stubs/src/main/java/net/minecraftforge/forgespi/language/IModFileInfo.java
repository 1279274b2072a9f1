// Stand-in for Forge's IModFileInfo (host): one mod file the loader found.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
