/*
 * Builds the list of original archives to obtain: one fixed base target, plus the targets that
 * each loaded mod declares in a JSON file at data/<modid>/thaumcraft/original_resources.json
 * inside its own mod file. installed() walks the mod list, and addons() decodes each declaration
 * through AddonResourceRequirements. addons() also gives every requirement an owner id, which the
 * Target constructor then checks. A single malformed declaration throws IOException and stops the
 * whole list from being built.
 */
package vellenix.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class OriginalDownloadTargets {
    /**
     * Uses the caller's mapping unchanged; baseLanguages is true and mappedOnly is false, which no
     * addon target gets.
     */
    static OriginalResourceDownloads.Target base(Map<String, String> mapping) {
        return new OriginalResourceDownloads.Target("thaumcraft", "Thaumcraft 4.2.3.5",
                "Thaumcraft", "3dba9786966974701578a658d1bb369bf35bdf5f363079f5ac9c4910a39113be",
                "https://www.curseforge.com/minecraft/mc-mods/thaumcraft/files/2227552",
                mapping, true, false);
    }

    /**
     * The base target always comes first, followed by addon targets in ModList order; the returned
     * list is immutable.
     */
    public static List<OriginalResourceDownloads.Target> installed() throws IOException {
        ArrayList<OriginalResourceDownloads.Target> result = new ArrayList<>();
        result.add(base(OriginalResources.mappings()));
        for (IModInfo mod : ModList.get().getMods()) {
            IModFile file = mod.getOwningFile().getFile();
            // Mods without a declaration are skipped rather than treated as errors.
            Path declaration = file.findResource("data", mod.getModId(), "thaumcraft",
                    "original_resources.json");
            if (Files.isRegularFile(declaration))
                result.addAll(addons(mod.getModId(), declaration));
        }
        return List.copyOf(result);
    }

    static List<OriginalResourceDownloads.Target> addons(String owner, Path declaration)
            throws IOException {
        List<AddonResourceRequirements.Requirement> requirements =
                AddonResourceRequirements.decode(owner, read(declaration));
        ArrayList<OriginalResourceDownloads.Target> result = new ArrayList<>();
        for (int index = 0; index < requirements.size(); index++) {
            AddonResourceRequirements.Requirement source = requirements.get(index);
            // The first requirement of a mod not named "thaumcraft" takes the mod id itself. Every
            // other requirement gets owner_version_index_hashprefix, for example owner "foo",
            // version "1.7.10", index 1 becomes "foo_1_7_10_1_" plus the first 12 characters of
            // its SHA-256. A "thaumcraft" declaration always takes the long form, so it never
            // reuses the base target's owner; the hash must be at least 12 characters long.
            String id = index == 0 && !owner.equals("thaumcraft") ? owner :
                    owner + "_" + source.minecraftVersion().replace('.', '_') + "_" + index
                            + "_" + source.sha256().substring(0, 12);
            result.add(new OriginalResourceDownloads.Target(id, source.name(),
                    source.legacyModId(), source.sha256(), source.download(), source.mapping(),
                    false, false, source.minecraftVersion(), source.downloads(),
                    source.requiredResources(), source.annotationIdentity(), source.sources()));
        }
        return List.copyOf(result);
    }

    static OriginalResourceDownloads.Target addon(String owner, Path declaration, Path unused)
            throws IOException {
        // Returns null when the declaration file is absent; an existing declaration that decodes
        // to no requirements throws IndexOutOfBoundsException from get(0).
        return Files.isRegularFile(declaration) ? addons(owner, declaration).get(0) : null;
    }

    /**
     * Gson parse errors and a top-level value that is not an object are both runtime exceptions;
     * they are rethrown as IOException naming the file.
     */
    private static JsonObject read(Path file) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException error) {
            throw new IOException("Invalid original resource declaration " + file, error);
        }
    }

    /**
     * Every key must lie under assets/<owner>/ and both key and value must pass safePath, or the
     * whole mapping is rejected; the result is sorted by key.
     */
    private static Map<String, String> mapping(JsonObject json, String owner) throws IOException {
        TreeMap<String, String> result = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("mapping").entrySet()) {
            String source = entry.getValue().getAsString();
            if (!OriginalResources.safePath(entry.getKey()) || !OriginalResources.safePath(source)
                    || !entry.getKey().startsWith("assets/" + owner + "/"))
                throw new IOException("Invalid resource ownership");
            result.put(entry.getKey(), source);
        }
        return result;
    }
}
