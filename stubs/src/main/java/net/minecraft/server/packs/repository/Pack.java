// Stand-in for Minecraft's Pack (host): a pack a repository source offers, by its id, and how to open it.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class Pack {
    /** Opens the pack's files under the given pack id. */
    @FunctionalInterface
    public interface ResourcesSupplier {
        PackResources open(String id);
    }

    /** What pack.mcmeta says: its description and pack format. */
    public record Info(Component description, int format) { }

    public enum Position { TOP, BOTTOM }

    private final String id;
    private final ResourcesSupplier resources;

    private Pack(String id, ResourcesSupplier resources) {
        this.id = id;
        this.resources = resources;
    }

    /** readPackInfo: the pack's pack.mcmeta, or null when it has none or it cannot be read, as the game logs and skips it. */
    public static Info m_246334_(String id, ResourcesSupplier resources) {
        try (PackResources pack = resources.open(id)) {
            IoSupplier<InputStream> metadata = pack.m_8017_("pack.mcmeta");
            if (metadata == null) return null;
            try (InputStream input = metadata.get()) {
                JsonObject section = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
                // The description is read as plain text only, so an object description fails the
                // read and gives null; Minecraft's parses it as a text component.
                return new Info(Component.m_237113_(section.get("description").getAsString()), section.get("pack_format").getAsInt());
            }
        } catch (IOException | RuntimeException unreadable) {
            return null;
        }
    }

    public static Pack m_245512_(String id, Component title, boolean required, ResourcesSupplier resources, Info info, PackType type,
                                 Position position, boolean fixedPosition, PackSource source) { // create
        // Only the id and opener are kept; the title, info, position and source that Minecraft's
        // Pack keeps are dropped.
        return new Pack(id, resources);
    }

    // Host side: what the pack list reads.
    public String id() { return id; }
    public PackResources open() { return resources.open(id); }
}
