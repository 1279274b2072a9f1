/*
 * Loads book text patch rules from every JSON resource under book_text and applies them to
 * translations whose keys ExternalChineseLocalization marks as external. reload swaps in a new
 * rule list, drops the cached Language so the next refresh rebuilds, and bumps generation so
 * BookTypography can discard its own cache. Before answering, protect, patchResolved and
 * hasResolvedDiff each run refresh, which lazily builds per-locale protected phrases and a map
 * from original text to patched text.
 */
package vellenix.client;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.locale.Language;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

import vellenix.research.BookTextPatches;
import vellenix.resources.ExternalChineseLocalization;

public final class BookTextResources {
  private static final Logger LOGGER = LogUtils.getLogger();
  /**
   * Replaced as a whole on reload, never changed in place, so readers iterate a stable list.
   */
  private static volatile List<BookTextPatches> rules = List.of();
  /**
   * Deduplicates warnings from rule application; cleared on reload so each message can log once
   * per reload.
   */
  private static final Set<String> warned = new HashSet<>();
  private static Language language;

  private static String locale = "";
  private static Map<String, String> rawDiffs = Map.of();
  private static List<String> phrases = List.of();

  /**
   * Only ever grows; BookTypography.normalize compares it to clear its cache after a reload.
   */
  private static long generation;

  private BookTextResources() {}

  public static long generation() {
    return generation;
  }

  public static void reload(ResourceManager manager) {
    var loaded = new ArrayList<BookTextPatches>();
    // The TreeMap sorts by resource id, so rules apply in a stable order; a file that fails to
    // read or decode is logged and skipped while the rest still load.
    for (var entry : new TreeMap<>(
            manager.m_214159_("book_text", id -> id.m_135815_().endsWith(".json")))
        .entrySet()) {
      try (var reader = entry.getValue().m_215508_()) {
        loaded.add(BookTextPatches.decode(JsonParser.parseReader(reader).getAsJsonObject()));
      } catch (Exception error) {
        LOGGER.warn("Cannot load book text rules {}", entry.getKey(), error);
      }
    }
    rules = List.copyOf(loaded);
    // Forces the identity check in refresh to fail, so the caches rebuild against the new rules.
    language = null;
    warned.clear();
    generation++;
  }

  private static void warn(String message) {
    if (warned.add(message)) LOGGER.warn(message);
  }

  public static String patch(String locale, String key, String source) {
    if (!ExternalChineseLocalization.isExternal(locale, key)) return source;
    return patchExternal(locale, key, source);
  }

  public static String patchExternal(String locale, String key, String source) {
    for (var rule : rules)
      source = rule.apply(locale, key, source, BookTextResources::warn);
    return source;
  }

  /**
   * Rebuilds only when the Language instance or locale changed. For each rule listing the locale
   * it collects protect words, then runs all rules over every external key's translation and
   * records source to result when they differ; when two keys share one source text, the later
   * entry overwrites the earlier.
   */
  private static void refresh(String selected) {
    if (language == Language.m_128107_() && locale.equals(selected)) return;
    language = Language.m_128107_();
    locale = selected;
    var words = new LinkedHashSet<String>();
    var diffs = new HashMap<String, String>();
    for (var rule : rules) {
      if (!rule.languages().contains(selected)) continue;
      words.addAll(rule.protect());
      for (var p : rule.patches())
        for (String key : p.keys()) {
          if (!ExternalChineseLocalization.isExternal(selected, key)) continue;
          String source = language.m_6834_(key);
          String after = patchExternal(selected, key, source);
          if (!source.equals(after)) diffs.put(source, after);
        }
    }
    // Longest phrases first; the sort is stable, so equal lengths keep their first-seen order.
    phrases =
        words.stream().sorted(Comparator.comparingInt(String::length).reversed()).toList();
    rawDiffs = Map.copyOf(diffs);
  }

  public static List<String> protect(String locale) {
    refresh(locale);
    return phrases;
  }

  public static String patchResolved(String locale, String source) {
    refresh(locale);
    // Text that no rule changed comes back unchanged.
    return rawDiffs.getOrDefault(source, source);
  }

  public static boolean hasResolvedDiff(String locale, String source) {
    refresh(locale);
    return rawDiffs.containsKey(source);
  }
}
