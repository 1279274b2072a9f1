/*
 * Reads OBJ meshes from the mod's resources on demand and draws one named group at a time. Meshes
 * are cached by name in a concurrent map. reload empties the cache, so the next draw of each mesh
 * reads it fresh from the current resources.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * The eldritch models, Wavefront OBJ files at thaumcraft:models/<mesh>.obj drawn by their groups. A
 * mesh is read on first use and kept until the next resource reload.
 */
public final class EldritchMeshes {
    /**
     * Keyed by the mesh name as passed to draw, not by the full resource location.
     */
    private static final Map<String, GroupedObjMesh> MESHES = new ConcurrentHashMap<>();

    private EldritchMeshes() {}

    public static void reload(ResourceManager manager) {
        // Only the cache is cleared here; each mesh is read again lazily on its next draw.
        MESHES.clear();
    }

    /** Draws one group of a mesh in that shade of grey (1 leaves the texture as it is). */
    public static void draw(String mesh, String group, PoseStack stack, MultiBufferSource buffers, RenderType type,
            int light, int overlay, float shade) {
        // The same shade is passed as red, green and blue, so the texture is only darkened evenly.
        // A shade of 0.5 halves every channel.
        MESHES.computeIfAbsent(mesh, EldritchMeshes::load).drawGroup(group, stack, buffers.m_6299_(type), light, overlay, shade, shade, shade);
    }

    /** A model the mod ships but cannot read is a broken install, so it fails the frame loudly. */
    private static GroupedObjMesh load(String mesh) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("thaumcraft", "models/" + mesh + ".obj");
        // The reader decodes as UTF-8 and is closed by try-with-resources, even when parsing
        // fails.
        try (InputStreamReader reader = new InputStreamReader(Minecraft.m_91087_().m_91098_().m_215593_(location).m_215507_(), StandardCharsets.UTF_8)) {
            return GroupedObjMesh.read(reader);
        } catch (IOException e) {
            // The checked exception is wrapped because the computeIfAbsent mapping function cannot
            // throw it. No entry is stored, so the next draw tries the read again.
            throw new UncheckedIOException("Cannot read model " + location, e);
        }
    }
}
