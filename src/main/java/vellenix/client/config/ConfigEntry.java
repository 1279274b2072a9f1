/*
 * Turns a ForgeConfigSpec into a sorted list of entries and converts each value between its stored
 * form and the editor's text. all() walks the spec's nested sections recursively to build dotted
 * keys. display() and parse() are the two directions of the text form. Both parse() and choices()
 * check candidates with the spec's own test, so the editor only offers or returns values the spec
 * accepts. The kind of a value is decided by the type of its default.
 */
package vellenix.client.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * One value of a spec, with the text form the editor shows and accepts. Lists are edited one
 * element per line, enums by constant name and booleans as true or false.
 */
final class ConfigEntry {
    /**
     * The full dotted path, e.g. "client.effects.wisps" for a value wisps in section effects
     * inside section client.
     */
    private final String key;
    private final ForgeConfigSpec.ValueSpec definition;

    private ConfigEntry(String key, ForgeConfigSpec.ValueSpec definition) {
        this.key = key;
        this.definition = definition;
    }

    /** Every value of the spec, sections flattened into dotted keys, sorted by key. */
    static Iterable<ConfigEntry> all(ForgeConfigSpec spec) {
        List<ConfigEntry> entries = new ArrayList<>();
        collect(spec.getSpec(), "", entries);
        // Keys are compared as plain strings, so a section's values stay together and "a.b" sorts
        // before "a.c".
        entries.sort(Comparator.comparing(ConfigEntry::key));
        return entries;
    }

    private static void collect(UnmodifiableConfig section, String prefix, List<ConfigEntry> entries) {
        section.valueMap().forEach((name, value) -> {
            // A section recurses with its name and a dot appended to the prefix. Map entries that
            // are neither sections nor value specs are skipped.
            if (value instanceof UnmodifiableConfig inner) collect(inner, prefix + name + ".", entries);
            else if (value instanceof ForgeConfigSpec.ValueSpec definition) entries.add(new ConfigEntry(prefix + name, definition));
        });
    }

    /** A value as the list and the choice button show it; an empty value is named, not left blank. */
    static Component shown(String value) {
        // The empty check comes first, so a blank string never becomes an empty literal component.
        return value.isEmpty() ? SeriesConfigScreens.label("empty_value") : Component.m_237113_(value);
    }

    String key() { return key; }

    /** The last part of the key; the full key heads the help text. */
    Component name() { return Component.m_237113_(key.substring(key.lastIndexOf('.') + 1)); }

    String helpText() { return definition.getComment(); }

    ForgeConfigSpec.ValueSpec definition() { return definition; }

    String display(Object value) {
        // Each list element goes on its own line through String.valueOf, the same one-per-line
        // form parse() reads back.
        if (value instanceof List<?> list) return String.join("\n", list.stream().map(String::valueOf).toList());
        if (value instanceof Enum<?> constant) return constant.name();
        return String.valueOf(value);
    }

    /** The accepted values of a boolean or an enum, as they are typed; empty for free text. */
    List<String> choices() {
        Object fallback = definition.getDefault();
        if (fallback instanceof Boolean) return List.of("true", "false");
        // Constants whose names the spec rejects are dropped, so the choice button never offers a
        // value parse() would refuse.
        if (fallback instanceof Enum<?> constant) return Arrays.stream(constant.getDeclaringClass().getEnumConstants())
                .map(Enum::name).filter(definition::test).toList();
        return List.of();
    }

    /**
     * The value in the form the config file stores, checked against the spec; throws an
     * IllegalArgumentException for text the game would not accept.
     */
    Object parse(String text) {
        Object fallback = definition.getDefault();
        Object value;
        // Lines are stripped and blank ones dropped, so "a\n  b \n\n" becomes ["a", "b"]. The
        // elements stay strings whatever the default list holds.
        if (fallback instanceof List<?>) value = text.lines().map(String::strip).filter(line -> !line.isEmpty()).toList();
        else if (fallback instanceof Boolean) {
            // Case and surrounding blanks are ignored: " TRUE " becomes true.
            String flag = text.strip().toLowerCase(Locale.ROOT);
            if (!flag.equals("true") && !flag.equals("false")) throw new IllegalArgumentException("Not a boolean: " + text);
            value = Boolean.valueOf(flag);
        } else if (fallback instanceof Integer) value = Integer.valueOf(text.strip());
        else if (fallback instanceof Long) value = Long.valueOf(text.strip());
        else if (fallback instanceof Double) value = Double.valueOf(text.strip());
        else if (fallback instanceof Enum<?> constant) value = Arrays.stream(constant.getDeclaringClass().getEnumConstants())
                .map(Enum::name).filter(name -> name.equalsIgnoreCase(text.strip())).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Not one of the choices: " + text));
        else value = text;
        // Every branch ends at the spec's own test, which also applies ranges: a number outside
        // its range gets past valueOf but is refused here.
        if (!definition.test(value)) throw new IllegalArgumentException("Not accepted: " + text);
        return value;
    }
}
