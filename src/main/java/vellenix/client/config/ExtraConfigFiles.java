/*
 * Adds rows for plain files that two owners keep outside their ModConfig specs: three JSON rule
 * files for thaumcraft and one syllable text file for warptheory. Each row opens a ValueScreen on
 * the whole file text, with a validator. Saving first checks that the file has not changed on disk
 * since it was read. It then writes the text, or deletes an optional file when the text is blank.
 * A read failure opens a ConfigListScreen whose source rethrows it, so the failure appears as that
 * screen's error.
 */
package vellenix.client.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.loading.FMLPaths;

import vellenix.aspect.inference.InferenceFiles;

final class ExtraConfigFiles {
    static void add(String id, ConfigListScreen screen, List<ConfigListScreen.Row> rows)
            throws IOException {
        if (id.equals("thaumcraft")) {
            for (String name : List.of("item-fallback", "keyword-fallback", "verify")) {
                // Only the keyword file starts from real content, the pretty-printed
                // InferenceFiles.defaultKeywords; the other two start as "{}".
                boolean keywords = name.equals("keyword-fallback");
                String initial = keywords
                        ? new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                        .toJson(InferenceFiles.defaultKeywords()) : "{}";
                addFile(screen, rows, InferenceFiles.directory().resolve(name + ".json"), name,
                        initial, text -> validRules(text, keywords), false);
            }
        } else if (id.equals("warptheory")) {
            addFile(screen, rows, FMLPaths.CONFIGDIR.get().resolve("warptheory/normal.txt"),
                    "syllables", "", ExtraConfigFiles::validSyllables, true);
        }
    }

    private static void addFile(ConfigListScreen screen, List<ConfigListScreen.Row> rows, Path path,
            String key, String initial, Predicate<String> valid, boolean optional) {
        Component name = SeriesConfigScreens.label(key);
        Component help = SeriesConfigScreens.label(key + ".help");
        rows.add(new ConfigListScreen.Row(name, Component.m_237113_(path.getFileName().toString())
                .m_130946_("\n").m_7220_(help), () -> screen.open(() -> {
            try {
                boolean existed = Files.exists(path);
                // A missing file is edited starting from initial, which is also passed as the
                // default value.
                String current = existed ? Files.readString(path) : initial;
                return new ValueScreen(screen, name, help, current, initial, List.of(), true, false, valid,
                        value -> {
                            // Refuse to overwrite a file that changed on disk since it was opened
                            if (Files.exists(path) != existed || (existed && !Files.readString(path).equals(current))) {
                                throw new IOException(SeriesConfigScreens.label("changed").getString());
                            }
                            // Blank text on the optional file removes it instead of saving an
                            // empty file. Any other text gets a trailing newline if it lacks one,
                            // so "a" is written as "a\n".
                            if (optional && value.isBlank()) Files.deleteIfExists(path);
                            else ConfigFile.writeText(path, value + (value.endsWith("\n") ? "" : "\n"));
                        });
            } catch (IOException failure) {
                // The caught failure is rethrown by the source on every load, so the screen shows
                // it through ConfigPages.failure and lists no rows.
                return new ConfigListScreen(screen, name, help, s -> { throw failure; });
            }
        })));
    }

    private static boolean validSyllables(String text) {
        // Blank text is accepted. Otherwise there must be a "-" line with text, a "+" line with
        // text and one plain line, while "#" comments and blank lines are skipped. So "-ka", "ra",
        // "+th" passes, and it fails without "+th".
        if (text.isBlank()) return true;
        boolean first = false, middle = false, last = false;
        for (String raw : text.lines().toList()) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("-")) first |= !line.substring(1).isBlank();
            else if (line.startsWith("+")) last |= !line.substring(1).isBlank();
            else middle = true;
        }
        return first && middle && last;
    }

    private static boolean validRules(String text, boolean keywords) {
        try {
            var root = JsonParser.parseString(text).getAsJsonObject();
            // In the non-keyword files, every top-level value must be an amounts object, so "{}"
            // passes.
            if (!keywords) return root.entrySet().stream().allMatch(entry -> amounts(entry.getValue()));
            // A keyword file without "rules" is valid only if it is the empty object.
            if (!root.has("rules")) return root.size() == 0;
            for (JsonElement element : root.getAsJsonArray("rules")) {
                JsonObject rule = element.getAsJsonObject();
                // The pattern is compiled only to reject bad regex. PatternSyntaxException,
                // missing fields and wrong JSON types are all RuntimeExceptions, so they reach the
                // catch and return false.
                Pattern.compile(rule.get("pattern").getAsString());
                if (!amounts(rule.get("aspects"))) return false;
                if (rule.has("kinds")) for (JsonElement kind : rule.getAsJsonArray("kinds"))
                    if (!kind.isJsonPrimitive() || !kind.getAsJsonPrimitive().isString()) return false;
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean amounts(JsonElement value) {
        // Accepts an object whose values are all numbers with an exact int from 0 to 10000. A
        // fractional or too-large number makes intValueExact throw ArithmeticException, which the
        // caller's catch turns into false.
        return value != null && value.isJsonObject() && value.getAsJsonObject().entrySet().stream()
                .allMatch(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()
                        && e.getValue().getAsBigDecimal().intValueExact() >= 0
                        && e.getValue().getAsBigDecimal().intValueExact() <= 10_000);
    }

    private ExtraConfigFiles() {}
}
