/*
 * Serves client aspect searches: it compiles whole search strings and single ! clauses, and turns
 * item stacks into Values, memoising each in small Guava caches. Every public entry first calls
 * epoch(), which clears all caches and the lazily built name index when ClientItemAspects reports
 * a new version or the Language instance changes, and bumps a counter callers can compare. The
 * name index is built on first lookup from the aspect catalogue, the current translations and,
 * when the pronunciation dictionary opens, Chinese names for pinyin matching.
 */
package vellenix.client.search;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import vellenix.VelleNix;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.ClientItemAspects;

/** Client-only memory caches. */
public final class ClientAspectSearch {
    /**
     * Snapshot of the inputs the caches were built from, checked by epoch() on every call.
     */
    private static int version = -1;
    private static Language language;
    private static long epoch;
    /**
     * Built lazily by the first name lookup and dropped on each reset.
     */
    private static AspectNames names;
    /**
     * Both compilation caches are keyed by the raw input text, hold at most 64 entries each, and
     * also store INVALID results.
     */
    private static final Cache<String, Predicate<AspectExpression.Values>> queries = CacheBuilder.newBuilder()
            .maximumSize(64).build();
    private static final Cache<String, AspectSearchQuery> searches = CacheBuilder.newBuilder()
            .maximumSize(64).build();
    /**
     * Keyed by ClientItemAspects.key(stack), so stacks that share a key share one Values.
     */
    private static final Cache<CompoundTag, AspectExpression.Values> recentProfiles = CacheBuilder.newBuilder()
            .maximumSize(256).build();

    public static long epoch() {
        // language is compared by identity, so only a different Language instance counts as a
        // change.
        if (version != ClientItemAspects.version() || language != Language.m_128107_()) {
            version = ClientItemAspects.version();
            language = Language.m_128107_();
            names = null;
            queries.invalidateAll();
            searches.invalidateAll();
            recentProfiles.invalidateAll();
            epoch++;
        }
        return epoch;
    }

    public static AspectSearchQuery parseSearch(String input) {
        epoch();
        // Before aspect data is ready the result is INVALID and nothing is cached, so a later call
        // compiles again.
        if (!ClientItemAspects.ready()) {
            return AspectSearchQuery.INVALID;
        }
        AspectSearchQuery cached = searches.getIfPresent(input);
        if (cached != null) {
            return cached;
        }

        // Each ! clause is compiled through query, so clauses are cached there as well as whole
        // strings here.
        AspectSearchQuery result = AspectSearchQuery.compile(input, ClientAspectSearch::query);
        searches.put(input, result);
        return result;
    }

    public static Predicate<AspectExpression.Values> query(String input) {
        epoch();
        if (!ClientItemAspects.ready()) {
            return AspectExpression.INVALID;
        }
        Predicate<AspectExpression.Values> cached = queries.getIfPresent(input);
        if (cached != null) {
            return cached;
        }

        // Names are only loaded when the parser reaches a real name, so a query that uses only sum
        // or types never builds the index.
        Predicate<AspectExpression.Values> result = AspectExpression.compile(input, term -> {
            if (names == null) {
                names = loadNames();
            }
            return names.find(term);
        });
        queries.put(input, result);
        return result;
    }

    public static AspectExpression.Values values(ItemStack stack) {
        // Returns null for empty stacks, before data is ready, or when resolve finds nothing;
        // nulls are not cached, so such stacks are resolved again on the next call.
        if (stack.m_41619_() || !ClientItemAspects.ready()) {
            return null;
        }
        CompoundTag key = ClientItemAspects.key(stack);
        AspectExpression.Values values = recentProfiles.getIfPresent(key);
        if (values != null) {
            return values;
        }
        values = ClientItemAspects.resolve(stack, key)
                .map(r -> AspectExpression.Values.of(r.amounts()))
                .orElse(null);
        if (values != null) {
            recentProfiles.put(key, values);
        }
        return values;
    }

    private static AspectNames loadNames() {
        List<Aspect> aspects = TCAspects.catalog().all();
        JecPronunciation.Dictionary dictionary = JecPronunciation.Dictionary.open();
        // Reads the static language when it is called, which epoch() has just refreshed; a missing
        // translation gives an empty string and so no aliases.
        Function<Aspect, String> translated = a -> language.m_118919_(a.descriptionKey(), "");
        // Chinese names are only needed for pinyin matching, which requires the
        // JEC dictionary. When Chinese is the active locale, the current
        // translations already are the Chinese names.
        Function<Aspect, String> chinese = a -> "";
        if (dictionary != null) {
            chinese = Minecraft.m_91087_().m_91102_().m_264236_().equals("zh_cn")
                    ? translated
                    : chineseNames(aspects);
        }
        return new AspectNames(
                aspects,
                translated,
                chinese,
                dictionary == null ? s -> null : dictionary::spell
        );
    }

    /** Reads only the requested aspect keys from every zh_cn language file. */
    private static Function<Aspect, String> chineseNames(List<Aspect> aspects) {
        HashSet<String> keys = new HashSet<>();
        aspects.forEach(aspect -> keys.add(aspect.descriptionKey()));
        HashMap<String, String> chinese = new HashMap<>();

        ResourceManager resources = Minecraft.m_91087_().m_91098_();
        for (String namespace : resources.m_7187_()) {
            // Values from later resources overwrite earlier ones for the same key, and a file that
            // fails to read or parse is logged and skipped without stopping the rest.
            for (Resource resource : resources.m_213829_(
                    ResourceLocation.fromNamespaceAndPath(namespace, "lang/zh_cn.json"))) {
                try (InputStream stream = resource.m_215507_()) {
                    Language.m_128108_(stream, (key, value) -> {
                        if (keys.contains(key)) {
                            chinese.put(key, value);
                        }
                    });
                } catch (IOException | JsonParseException error) {
                    VelleNix.LOGGER.warn("Could not read Chinese aspect names from {}",
                            resource.m_215506_(), error);
                }
            }
        }
        // An aspect with no Chinese entry gets an empty string and therefore no pinyin aliases.
        return a -> chinese.getOrDefault(a.descriptionKey(), "");
    }

    private ClientAspectSearch() {}
}
