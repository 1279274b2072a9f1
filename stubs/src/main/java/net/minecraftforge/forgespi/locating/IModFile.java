// Stand-in for Forge's IModFile (host): a mod file's contents, read as paths.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path inside the file; it need not exist. */
    Path findResource(String... path);

    String getFileName();
}
