// Stand-in for Minecraft's Language (host): en_us strings read from every assets/<ns>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class Language {
    private static Language instance;
    private final Map<String, String> strings;

    protected Language(Map<String, String> strings) { this.strings = strings; }

    public static synchronized Language m_128107_() { // getInstance
        if (instance == null) instance = new Language(Collections.unmodifiableMap(load()));
        return instance;
    }

    public String m_6834_(String key) { return strings.getOrDefault(key, key); } // getOrDefault
    public boolean m_6722_(String key) { return strings.containsKey(key); } // has
    public String m_118919_(String key, String fallback) { return strings.getOrDefault(key, fallback); } // getOrDefault

    /** getVisualOrder: each line as a walk over its characters, § codes applied; left to right, as en_us is. */
    public List<FormattedCharSequence> m_128112_(List<FormattedText> lines) {
        return lines.stream().<FormattedCharSequence>map(line -> sink -> line.m_7451_(
                (style, text) -> StringDecomposer.m_14346_(text, style, sink) ? Optional.empty() : Optional.of(Boolean.FALSE),
                Style.f_131099_).isEmpty()).toList();
    }

    /** loadFromJson: each key of a lang file with its text; number formats become %s, as the game reads them. */
    public static void m_128108_(java.io.InputStream stream, java.util.function.BiConsumer<String, String> output) {
        var json = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> output.accept(e.getKey(), e.getValue().getAsString().replaceAll("%(\\d+\\$)?[\\d.]*[df]", "%$1s")));
    }

    private static Map<String, String> load() {
        Map<String, String> strings = new HashMap<>();
        try {
            for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                if (!root.getProtocol().equals("file")) continue;
                try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                        try (var reader = new InputStreamReader(Files.newInputStream(lang), StandardCharsets.UTF_8)) {
                            // Strings are stored as read, without the %d and %f rewriting that
                            // loadFromJson does and that the game applies when it loads its
                            // language.
                            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new UncheckedIOException(new IOException("Cannot read the language files", e));
        }
        return strings;
    }
}
