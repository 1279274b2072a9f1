// Stand-in for Minecraft's CachedOutput (host): where a data provider's files go; the data run supplies it.
package net.minecraft.data;

import com.google.common.hash.HashCode;

import java.io.IOException;
import java.nio.file.Path;

public interface CachedOutput {
    void m_213871_(Path path, byte[] data, HashCode hash) throws IOException; // writeIfNeeded
}
