// Stand-in for Minecraft's Resource (host): one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.packs.PackResources;

/**
 * No metadata supplier is held, so the game's metadata() has no counterpart here.
 */
public class Resource {
    private final PackResources source;
    private final IoSupplier<InputStream> streamSupplier;

    public Resource(PackResources source, IoSupplier<InputStream> streamSupplier) {
        this.source = source;
        this.streamSupplier = streamSupplier;
    }

    public String m_215506_() { return source.m_5542_(); } // sourcePackId
    public InputStream m_215507_() throws IOException { return streamSupplier.get(); } // open
    public BufferedReader m_215508_() throws IOException { return new BufferedReader(new InputStreamReader(streamSupplier.get(), StandardCharsets.UTF_8)); } // openAsReader
}
