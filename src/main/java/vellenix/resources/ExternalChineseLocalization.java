/*
 * Records which translation keys in Chinese locales were supplied by external resource packs, so
 * other code can ask whether a given key came from one. A loading thread calls beginLoad, then
 * markExternal or markNative per key, then commit. That publishes an immutable snapshot as latest
 * and under its Language. isExternal reads the active language's snapshot, falling back to latest.
 * Marks made with no open load on the thread are ignored.
 */
package vellenix.resources;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.locale.Language;

import vellenix.research.ChineseBookTypography;

public final class ExternalChineseLocalization {
    /**
     * The builder is per thread, so concurrent loads cannot mix keys.
     */
    private static final ThreadLocal<Map<String, Set<String>>> BUILDING = new ThreadLocal<>();
    /**
     * Weak keys let a snapshot be dropped together with its Language. The map is synchronized
     * because other threads read it.
     */
    private static final Map<Language, Map<String, Set<String>>> BY_LANGUAGE =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static volatile Map<String, Set<String>> latest = Map.of();

    private ExternalChineseLocalization() {
    }

    public static boolean isExternalPack(String packId) {
        return packId != null && !packId.isEmpty() && (packId.equals("thaumcraft_original_resources")
                || packId.startsWith("thaumcraft_original_resources/")
                || packId.equals("thaumcraft_legacy_translations")
                || packId.equals("thaumcraft_original_translations"));
    }

    public static void beginLoad() {
        BUILDING.set(new HashMap<>());
    }

    /**
     * Non-Chinese locales are ignored, so tables only ever hold Chinese locales.
     */
    public static void markExternal(String language, String key) {
        if (!ChineseBookTypography.chinese(language)) return;
        Map<String, Set<String>> map = BUILDING.get();
        if (map != null) map.computeIfAbsent(language, ignored -> new HashSet<>()).add(key);
    }

    /**
     * This removes a key an earlier external pack added, so a later native definition wins. A
     * markExternal after it adds the key back.
     */
    public static void markNative(String language, String key) {
        if (!ChineseBookTypography.chinese(language)) return;
        Map<String, Set<String>> map = BUILDING.get();
        if (map == null) return;
        Set<String> set = map.get(language);
        if (set != null) set.remove(key);
    }

    /**
     * The builder is cleared first, so a second commit without beginLoad publishes nothing. Empty
     * key sets are dropped, and the result replaces the previous snapshot.
     */
    public static void commit(Language language) {
        Map<String, Set<String>> built = BUILDING.get();
        BUILDING.remove();
        if (built == null) return;

        HashMap<String, Set<String>> frozen = new HashMap<>();
        built.forEach((locale, keys) -> {
            if (!keys.isEmpty()) frozen.put(locale, Set.copyOf(keys));
        });

        Map<String, Set<String>> immutable = Map.copyOf(frozen);
        latest = immutable;
        if (language != null) BY_LANGUAGE.put(language, immutable);
    }

    public static boolean isExternal(String locale, String key) {
        if (key == null || key.isEmpty() || !ChineseBookTypography.chinese(locale)) return false;
        // When m_128107_ returns null, or its Language has no snapshot, the latest commit is used.
        Language active = Language.m_128107_();
        Map<String, Set<String>> table = active != null ? BY_LANGUAGE.get(active) : null;
        if (table == null) table = latest;
        Set<String> keys = table.get(locale);
        return keys != null && keys.contains(key);
    }

    /**
     * Replaces both tables with this single locale. An empty key set publishes an empty table.
     */
    public static void setForTesting(Language language, String locale, Set<String> keys) {
        Map<String, Set<String>> map = keys.isEmpty() ? Map.of() : Map.of(locale, Set.copyOf(keys));
        latest = map;
        if (language != null) BY_LANGUAGE.put(language, map);
    }
}
