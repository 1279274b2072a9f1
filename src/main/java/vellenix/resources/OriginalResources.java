/*
 * Loads the resources needed from an original legacy mod archive, or from a processed directory
 * already made from one, and reports the archive's SHA-256 with them. read hashes the exact bytes
 * it then parses, copies each mapped source and any .mcmeta beside it, optionally adds the legacy
 * .lang files, and can check a class's @Mod annotation; all entries draw on one shared byte
 * budget. safePath is the common gate for every path taken from mappings, identities or pack
 * lists, and mappings loads the bundled destination-to-source table. Malformed archive data comes
 * out as IOException.
 */
package vellenix.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Reads and verifies an original 1.7.10 archive, or the processed directory made from one. */
public final class OriginalResources {
    /** The base archive, Thaumcraft 4.2.3.5; its copies are the reference ones. */
    static final String REFERENCE = "3dba9786966974701578a658d1bb369bf35bdf5f363079f5ac9c4910a39113be";
    /** The same limit as a download, so whatever could be fetched can be read. */
    static final long MAX_ARCHIVE = 128L * 1024 * 1024;

    private OriginalResources() { }

    /** The class file whose legacy @Mod annotation must name the mod and version. */
    public record AnnotationIdentity(String classFile, String version, String sha256) { }

    /**
     * resources is keyed by the path inside the original archive. reference marks a copy of the
     * pinned archive itself.
     */
    public record Snapshot(Path file, String sha256, Map<String, byte[]> resources, boolean reference) {
        /**
         * Copied into a sorted, read-only map; the byte arrays themselves are still the ones the
         * caller passed.
         */
        public Snapshot { resources = Collections.unmodifiableMap(new TreeMap<>(resources)); }
    }

    /**
     * A relative path with "/" separators and no empty, "." or ".." segment, so that resolving it
     * can never leave the directory it is resolved against.
     */
    public static boolean safePath(String path) {
        // The length cap and the leading "/" test run before the per-character scan.
        if (path == null || path.isEmpty() || path.length() > 512 || path.startsWith("/")) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Control characters, backslashes and colons are refused, so no second separator or
            // drive-like prefix such as C: can slip in.
            if (c < 0x20 || c == 0x7f || c == '\\' || c == ':') return false;
        }
        // The -1 limit keeps trailing empty parts, so "a/" and "a//b" fail on an empty segment, as
        // do "./a" and "a/../b".
        return Arrays.stream(path.split("/", -1)).noneMatch(part -> part.isEmpty() || part.equals(".") || part.equals(".."));
    }

    public static String sha256(byte[] bytes) {
        try {
            // The digest is lowercase hex, the same form as the stored digests it is compared
            // with.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform must provide SHA-256.
            throw new AssertionError(impossible);
        }
    }

    /**
     * Archives (.jar or .zip) and processed directories directly inside dir, by file name. Hidden
     * entries are left out: they are partial downloads and directories being written.
     */
    public static List<Path> candidates(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        ArrayList<Path> result = new ArrayList<>();
        try (Stream<Path> entries = Files.list(dir)) {
            // Sorted by file name, so callers see candidates in the same order on every file
            // system.
            for (Path path : entries.sorted(Comparator.comparing(p -> p.getFileName().toString())).toList()) {
                String name = path.getFileName().toString();
                if (name.startsWith(".")) continue;
                String lower = name.toLowerCase(Locale.ROOT);
                // Links count neither as archives nor as directories, and a directory counts only
                // if it holds the processed manifest.
                if (Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && (lower.endsWith(".jar") || lower.endsWith(".zip"))
                        || Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS) && Files.isRegularFile(path.resolve(ProcessedOriginalResources.MANIFEST)))
                    result.add(path);
            }
        }
        return List.copyOf(result);
    }

    /** The base archive read with its own mapping and languages. */
    public static Snapshot read(Path file, Map<String, String> mapping) throws IOException {
        // The base archive is read with its languages and without an annotation check, so its
        // reference flag is compared against REFERENCE.
        return read(file, mapping, "Thaumcraft", "1.7.10", true, null);
    }

    /**
     * Reads every mapped source (with the .mcmeta beside it, when there is one) and, with
     * baseLanguages, the mod's legacy .lang files. A processed directory is read through its
     * manifest; its annotation was checked when it was stored.
     */
    public static Snapshot read(Path file, Map<String, String> mapping, String legacyModId, String minecraftVersion,
                                boolean baseLanguages, AnnotationIdentity identity) throws IOException {
        if (Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS))
            return ProcessedOriginalResources.read(file, mapping, legacyModId, minecraftVersion, baseLanguages);
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) throw new IOException("Not an archive: " + file.getFileName());
        // The size is checked before reading, so an oversized file is never loaded into memory.
        if (Files.size(file) > MAX_ARCHIVE) throw new IOException("Archive exceeds size limit: " + file.getFileName());
        // The bytes that are hashed are the bytes that are read, so a file replaced meanwhile
        // cannot pass with another file's hash.
        byte[] bytes = Files.readAllBytes(file);
        String digest = sha256(bytes);
        HashMap<String, byte[]> resources = new HashMap<>();
        // A one-element array, so the entry helper lowers the same remaining budget across every
        // call.
        long[] budget = { MAX_ARCHIVE };
        try (ZipFile zip = new ZipFile(new SeekableInMemoryByteChannel(bytes))) {
            for (String source : mapping.values()) {
                // Unsafe paths and class files are refused before any lookup, so a mapping cannot
                // pull code out of the archive.
                if (!safePath(source) || source.endsWith(".class")) throw new IOException("Invalid original resource path: " + source);
                // Several destinations may share one source; it is read, and charged to the
                // budget, only once.
                if (resources.containsKey(source)) continue;
                ZipArchiveEntry entry = zip.getEntry(source);
                if (entry == null || entry.isDirectory()) throw new IOException("Missing original resource: " + source);
                resources.put(source, entry(zip, entry, budget));
                ZipArchiveEntry metadata = zip.getEntry(source + ".mcmeta");
                // The .mcmeta is optional: if it is missing, it is simply skipped.
                if (metadata != null && !metadata.isDirectory()) resources.put(source + ".mcmeta", entry(zip, metadata, budget));
            }
            if (baseLanguages) {
                String languages = "assets/" + legacyModId.toLowerCase(Locale.ROOT) + "/lang/";
                for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                    String name = entry.getName();
                    // Only files directly in the lang folder whose names are letters and
                    // underscores, such as en_US.lang, are taken; a subfolder fails the pattern
                    // because it allows no "/".
                    if (!entry.isDirectory() && name.startsWith(languages) && name.substring(languages.length()).matches("[A-Za-z_]+\\.lang"))
                        resources.put(name, entry(zip, entry, budget));
                }
            }
            // The check runs last and uses the same budget, so the class file also counts toward
            // the limit.
            if (identity != null) verify(zip, identity, legacyModId, budget);
        } catch (RuntimeException malformed) {
            // The zip and class readers report bad data as runtime exceptions, which are turned
            // into an IOException that names the file.
            throw new IOException("Invalid archive " + file.getFileName() + ": " + malformed, malformed);
        }
        // With an identity, the flag is compared against its hash instead of REFERENCE.
        return new Snapshot(file, digest, resources, digest.equals(identity != null ? identity.sha256() : REFERENCE));
    }

    /** Reads one entry; the budget bounds everything taken from one archive, whatever its headers say. */
    private static byte[] entry(ZipFile zip, ZipArchiveEntry entry, long[] budget) throws IOException {
        try (InputStream input = zip.getInputStream(entry)) {
            // Asking for one byte more than remains is how an overrun shows: with 100 bytes left,
            // a 150-byte entry yields 101 bytes, the budget drops to -1 and the read fails. The
            // Integer.MAX_VALUE - 8 cap keeps the request within an array length.
            byte[] bytes = input.readNBytes((int) Math.min(Integer.MAX_VALUE - 8, budget[0] + 1));
            budget[0] -= bytes.length;
            if (budget[0] < 0) throw new IOException("Archive content exceeds size limit");
            return bytes;
        }
    }

    /** The class must carry the legacy @Mod annotation with this mod id and version. */
    private static void verify(ZipFile zip, AnnotationIdentity identity, String legacyModId, long[] budget) throws IOException {
        // The class path goes through the same path checks as resources and must name a class
        // file.
        if (!safePath(identity.classFile()) || !identity.classFile().endsWith(".class")) throw new IOException("Invalid legacy annotation class");
        ZipArchiveEntry entry = zip.getEntry(identity.classFile());
        if (entry == null || entry.isDirectory()) throw new IOException("Missing legacy mod class: " + identity.classFile());
        HashMap<String, Object> values = new HashMap<>();
        new ClassReader(entry(zip, entry, budget)).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Forge 1.7.10 kept @Mod in cpw.mods.fml.common; only its simple name is compared.
                if (!descriptor.endsWith("/Mod;")) return null;
                // Only plain element values are recorded; arrays, enums and nested annotations
                // arrive through other visit methods and are ignored.
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override public void visit(String name, Object value) { values.put(name, value); }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        // equals runs on the recorded Object, so a missing element, or one of another type, also
        // fails the check.
        if (!legacyModId.equals(values.get("modid")) || !identity.version().equals(values.get("version")))
            throw new IOException("Not " + legacyModId + " " + identity.version() + ": " + identity.classFile());
    }

    /** The base target's mapping, destination path to archive path, from the bundled table. */
    public static Map<String, String> mappings() throws IOException {
        // Read from the mod's own classpath, not from the game folder.
        try (InputStream in = OriginalResources.class.getResourceAsStream("/vellenix/original-resources.json")) {
            if (in == null) throw new IOException("Missing original resource mapping");
            TreeMap<String, String> result = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                String source = entry.getValue().getAsString();
                // Both sides must be safe paths, and every destination must lie under the fixed
                // assets prefix.
                if (!safePath(entry.getKey()) || !safePath(source) || !entry.getKey().startsWith("assets/thaumcraft/"))
                    throw new IOException("Invalid original resource mapping: " + entry.getKey());
                result.put(entry.getKey(), source);
            }
            // Sorted by destination and read-only.
            return Collections.unmodifiableMap(result);
        } catch (RuntimeException malformed) {
            // Gson reports syntax errors, a non-object root or a non-string value as runtime
            // exceptions, which are passed on as IOException.
            throw new IOException("Invalid original resource mapping", malformed);
        }
    }
}
