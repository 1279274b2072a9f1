/*
 * Describes the original archives as Target records and obtains any that are missing. A chain of
 * Target constructors fills in defaults down to the compact canonical constructor, which copies
 * the collections and validates them. Target.read expands required directory prefixes against
 * either an extracted directory or a zip, then hands the combined path map to
 * OriginalResources.read. obtainMissing first merges targets that share a processed directory name
 * (grouped), then runs one OriginalArchiveTask per merged target and reports warnings and failures
 * as Result values.
 */
package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import vellenix.download.DownloadQueue;

public class OriginalResourceDownloads {
    /**
     * mapping goes from destination path to source path inside the archive. In requiredResources,
     * a trailing "/" marks a directory prefix that is expanded at read time.
     */
    public record Target(String owner, String name, String legacyModId, String sha256, String page,
                         Map<String, String> mapping, boolean baseLanguages, boolean mappedOnly,
                         String minecraftVersion, List<String> downloads,
                         List<String> requiredResources,
                         OriginalResources.AnnotationIdentity annotationIdentity,
                         ArchiveSources sources) {
        /**
         * Without explicit sources, they are derived from the hash, page and download list through
         * ArchiveSources.legacy.
         */
        public Target(String owner, String name, String legacyModId, String sha256, String page,
                      Map<String, String> mapping, boolean baseLanguages, boolean mappedOnly,
                      String minecraftVersion, List<String> downloads,
                      List<String> requiredResources,
                      OriginalResources.AnnotationIdentity annotationIdentity) {
            this(owner, name, legacyModId, sha256, page, mapping, baseLanguages, mappedOnly,
                    minecraftVersion, downloads, requiredResources, annotationIdentity,
                    ArchiveSources.legacy(sha256, page, downloads));
        }

        public Target(String owner, String name, String legacyModId, String sha256, String page,
                      Map<String, String> mapping, boolean baseLanguages, boolean mappedOnly,
                      String minecraftVersion, List<String> downloads,
                      List<String> requiredResources) {
            this(owner, name, legacyModId, sha256, page, mapping, baseLanguages, mappedOnly,
                    minecraftVersion, downloads, requiredResources, null);
        }
    public Target(String owner,String name,String legacyModId,String sha256,String page,Map<String,String> mapping,boolean baseLanguages,boolean mappedOnly){this(owner,name,legacyModId,sha256,page,mapping,baseLanguages,mappedOnly,"1.7.10");}
    /**
     * The defaults are: the page as the only download URL, and every mapped source path as a
     * required resource.
     */
    public Target(String owner,String name,String legacyModId,String sha256,String page,Map<String,String> mapping,boolean baseLanguages,boolean mappedOnly,String minecraftVersion){this(owner,name,legacyModId,sha256,page,mapping,baseLanguages,mappedOnly,minecraftVersion,List.of(page),List.copyOf(mapping.values()));}
        /**
         * Map.copyOf and List.copyOf make the fields immutable and reject null elements. The
         * return value of directoryName is discarded, so only what it throws matters here. A
         * trailing slash is stripped before the safePath check, so "assets/x/sounds/" is checked
         * as "assets/x/sounds"; any path ending in ".class" is refused.
         */
        public Target { sources = sources.withCatalog(sha256, page); mapping = Map.copyOf(mapping); downloads = List.copyOf(downloads); requiredResources = List.copyOf(requiredResources); if(!owner.matches("[a-z0-9_-]+")) throw new IllegalArgumentException("Invalid owner"); ProcessedOriginalResources.directoryName(legacyModId, minecraftVersion); for(String path : requiredResources) if(!OriginalResources.safePath(path.endsWith("/") ? path.substring(0,path.length()-1) : path) || path.endsWith(".class")) throw new IllegalArgumentException("Invalid required resource: "+path); }
        /**
         * An archive matches if its digest equals the main hash or any hash listed in its sources.
         */
        boolean accepts(String digest) { return sha256.equals(digest) || sources.hashes().containsValue(digest); }
        /**
         * Starts from the mapping and adds each plain required path mapped to itself; a required
         * path that equals a mapping key replaces that entry's source with itself.
         */
        OriginalResources.Snapshot read(Path file) throws IOException {
            TreeMap<String,String> expanded = new TreeMap<>(mapping);
            List<String> prefixes = requiredResources.stream().filter(p -> p.endsWith("/")).toList();
            for(String path : requiredResources) if(!path.endsWith("/")) expanded.put(path, path);
            if(!prefixes.isEmpty()) {
                Set<String> paths;
                // A directory here means an archive that was already processed. Its manifest must
                // list every current prefix under "requirements"; otherwise it throws, so a
                // directory extracted before a prefix was added is not used as if it were
                // complete.
                if(Files.isDirectory(file, LinkOption.NOFOLLOW_LINKS)) {
                    paths = ProcessedOriginalResources.read(file, mapping, legacyModId, minecraftVersion, baseLanguages).resources().keySet();
                    JsonObject manifest = JsonParser.parseString(Files.readString(file.resolve(".original-resources.json"))).getAsJsonObject();
                    HashSet<String> covered = new HashSet<>(); if(manifest.has("requirements")) manifest.getAsJsonArray("requirements").forEach(e -> covered.add(e.getAsString()));
                    if(!covered.containsAll(prefixes)) throw new IOException("New required resource directory; re-extraction required");
                } else try(ZipFile zip=new ZipFile(file.toFile())) { paths=zip.stream().filter(e -> !e.isDirectory()).map(ZipEntry::getName).collect(Collectors.toSet()); }
                for(String prefix : prefixes) {
                    // Each prefix must match at least one safe, non-.class path, for example
                    // "assets/x/sounds/" matching "assets/x/sounds/a.ogg", which then maps to
                    // itself.
                    List<String> selected = paths.stream().filter(p -> p.startsWith(prefix) && OriginalResources.safePath(p) && !p.endsWith(".class")).toList();
                    if(selected.isEmpty()) throw new IOException("Missing required directory: "+prefix);
                    selected.forEach(p -> expanded.put(p, p));
                }
            }
            return OriginalResources.read(file, expanded, legacyModId, minecraftVersion, baseLanguages, annotationIdentity);
        }
    }

    /**
     * A failure has a null path and a non-empty message; a warning carries the processed directory
     * under game/thaumcraft.
     */
    public record Result(String owner, Path downloaded, String warning, String failure) {}

    /**
     * grouped runs before the loop, so its IllegalArgumentException propagates before any
     * download. An IOException on one target is recorded and the loop continues. A target that
     * applies with a blank warning adds no Result at all.
     */
    public static List<Result> obtainMissing(Path game, List<Target> targets, Consumer<String> progress) {
        ArrayList<Result> results = new ArrayList<>();
        for (Target target : grouped(targets)) {
            try {
                OriginalArchiveTask task = new OriginalArchiveTask(game, target);
                try (DownloadQueue.Prepared local = task.local()) {
                    // A null local preparation is reported as a failure, asking the caller to wait
                    // for the startup download window.
                    if (local == null) results.add(new Result(target.owner(), null, "", "Waiting for the startup download window: " + target.name()));
                    else { String warning = local.apply(); if (!warning.isBlank()) results.add(new Result(target.owner(), game.resolve("thaumcraft").resolve(task.item().id()), warning, "")); }
                }
            } catch (IOException e) {
                results.add(new Result(target.owner(), null, "", e.getMessage()));
            }
        }
        return List.copyOf(results);
    }

    /**
     * Targets are keyed by processed directory name; the first target with a given key keeps its
     * position and supplies owner, name, hash, page, mapping and sources base.
     */
    static List<Target> grouped(List<Target> targets) {
        LinkedHashMap<String,Target> grouped=new LinkedHashMap<>();
        for(Target target:targets) { String key=ProcessedOriginalResources.directoryName(target.legacyModId(),target.minecraftVersion()); Target old=grouped.get(key);
            // Later targets with the same key must have the same legacyModId, and matching
            // annotation class file and version when both set one. The merge keeps only the first
            // target's mapping and adds every mapped source path of both to requiredResources. For
            // example, a second target's "y.png" source is no longer placed under its destination,
            // but read() extracts it under its own path. Download URLs are unioned, baseLanguages
            // is ORed, mappedOnly becomes false and sources are merged.
            if(old==null) grouped.put(key,target);
            else { if(!old.legacyModId().equals(target.legacyModId())) throw new IllegalArgumentException("Conflicting original identities: "+key); if(old.annotationIdentity()!=null&&target.annotationIdentity()!=null&&(!old.annotationIdentity().classFile().equals(target.annotationIdentity().classFile())||!old.annotationIdentity().version().equals(target.annotationIdentity().version()))) throw new IllegalArgumentException("Conflicting original annotation identities: "+key); LinkedHashSet<String> paths=new LinkedHashSet<>(old.requiredResources()); paths.addAll(old.mapping().values()); paths.addAll(target.requiredResources()); paths.addAll(target.mapping().values()); LinkedHashSet<String> urls=new LinkedHashSet<>(old.downloads()); urls.addAll(target.downloads()); grouped.put(key,new Target(old.owner(),old.name(),old.legacyModId(),old.sha256(),old.page(),old.mapping(),old.baseLanguages()||target.baseLanguages(),false,old.minecraftVersion(),List.copyOf(urls),List.copyOf(paths),old.annotationIdentity()!=null?old.annotationIdentity():target.annotationIdentity(),old.sources().merge(target.sources()))); }
        }
        return List.copyOf(grouped.values()); }
}
