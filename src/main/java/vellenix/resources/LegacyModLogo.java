/*
 * Picks which mods should show a logo taken from their legacy archive, and extracts that logo.
 * primarySourceOwners() applies usesPrimarySource() to every loaded mod. read() parses the
 * archive's mcmod.info, finds the entry for one mod id, and follows its logoFile to a zip entry.
 * It returns the bytes only if validPng() accepts them; any malformed or oversized input gives an
 * empty result rather than an exception.
 */
package vellenix.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IConfigurable;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

/** Reads the logo that a legacy mod declares in the mcmod.info of a verified archive. */
final class LegacyModLogo {
    static final String CACHE_FILE = ".original-logo.png";
    /**
     * 16 MiB, used both as the byte limit for the logo entry and as the limit on width times
     * height.
     */
    private static final int MAX_BYTES = 16 * 1024 * 1024;

    private LegacyModLogo() { }

    static Set<String> primarySourceOwners() {
        var owners = new HashSet<String>();
        for (var mod : ModList.get().getMods()) {
            if (usesPrimarySource(mod.getModId(), mod.getConfig())) {
                owners.add(mod.getModId());
            }
        }
        return owners;
    }

    static boolean usesPrimarySource(String modId, IConfigurable metadata) {
        // Two ids never use the primary source, thaumicfutures uses it only without a non-blank
        // logoFile, and every other mod always does.
        return switch (modId) {
            case "thaumcraft", "thaumicomniverse" -> false;
            // Only when the mod declares no logo of its own.
            case "thaumicfutures" -> metadata.<String>getConfigElement("logoFile")
                    .filter(path -> !path.isBlank()).isEmpty();
            default -> true;
        };
    }

    static Optional<byte[]> read(byte[] sourceArchive, String modId) {
        try (var zip = new ZipFile(new SeekableInMemoryByteChannel(sourceArchive))) {
            var metadataEntry = zip.getEntry("mcmod.info");
            // getSize() may be -1 when the size is unknown, so this check alone is not enough.
            // Reading one byte past 1 MiB below catches oversized data in either case.
            if (metadataEntry == null || metadataEntry.getSize() > 1024 * 1024) return Optional.empty();
            byte[] metadata;
            try (var input = zip.getInputStream(metadataEntry)) {
                metadata = input.readNBytes(1024 * 1024 + 1);
            }
            if (metadata.length > 1024 * 1024) return Optional.empty();
            JsonElement root = JsonParser.parseString(
                    new String(metadata, StandardCharsets.UTF_8));
            // mcmod.info may be a bare array or an object holding modList; a missing modList gives
            // null and an empty result.
            JsonArray mods = root.isJsonArray() ? root.getAsJsonArray()
                    : root.getAsJsonObject().getAsJsonArray("modList");
            if (mods == null) return Optional.empty();
            for (JsonElement element : mods) {
                JsonObject mod = element.getAsJsonObject();
                if (!mod.has("modid") || !modId.equals(mod.get("modid").getAsString()))
                    continue;
                JsonElement declared = mod.get("logoFile");
                // The first entry with a matching modid decides: without a string logoFile, the
                // search stops here instead of trying later entries.
                if (declared == null || !declared.isJsonPrimitive()) return Optional.empty();
                String location = declared.getAsString().strip();
                // A leading slash is dropped, so "/assets/x/logo.png" becomes "assets/x/logo.png".
                // Paths with a backslash, colon or NUL are refused, as are paths with empty, . or
                // .. segments, such as "a//b.png".
                if (location.startsWith("/")) location = location.substring(1);
                if (location.isEmpty() || location.contains("\\") || location.contains(":")
                        || location.indexOf('\0') >= 0
                        || Arrays.stream(location.split("/", -1))
                                .anyMatch(part -> part.isEmpty() || part.equals(".") || part.equals(".."))) {
                    return Optional.empty();
                }
                ZipArchiveEntry logoEntry = zip.getEntry(location);
                if (logoEntry == null || logoEntry.isDirectory()
                        || logoEntry.getSize() > MAX_BYTES) return Optional.empty();
                try (var input = zip.getInputStream(logoEntry)) {
                    // Reading MAX_BYTES + 1 bytes lets validPng reject an entry whose size was not
                    // declared.
                    byte[] icon = input.readNBytes(MAX_BYTES + 1);
                    return validPng(icon) ? Optional.of(icon) : Optional.empty();
                }
            }
            return Optional.empty();
        } catch (IOException | RuntimeException malformed) {
            return Optional.empty();
        }
    }

    private static boolean validPng(byte[] bytes) {
        // 33 bytes is the PNG signature plus a complete 13-byte header chunk with its length, type
        // and CRC. Each side must be 1 to 8192 and the area at most 16,777,216, so 4096×4096
        // passes but 8192×4096 fails.
        if (bytes.length < 33 || bytes.length > MAX_BYTES) return false;
        var input = ByteBuffer.wrap(bytes);
        if (input.getLong() != 0x89504e470d0a1a0aL || input.getInt() != 13
                || input.getInt() != 0x49484452) return false;
        int width = input.getInt(), height = input.getInt();
        return width > 0 && height > 0 && width <= 8192 && height <= 8192
                && (long) width * height <= MAX_BYTES;
    }
}
