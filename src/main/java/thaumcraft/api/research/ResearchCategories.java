/*
 * Combines research lookup with a table of filters that can each veto a research key. enabled asks
 * every registered filter and stops at the first rejection, and revealed decides whether a
 * concealed entry is shown.
 */
package thaumcraft.api.research;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;

/**
 * Research lookups for addons, and the enablement filters that let data packs and addons switch
 * research off by key. A key is enabled only if every registered filter accepts it.
 */
public final class ResearchCategories {
    private ResearchCategories() {}

    /**
     * Keeps insertion order and is guarded by the class lock through the two synchronized methods.
     */
    private static final Map<ResourceLocation, Predicate<String>> FILTERS = new LinkedHashMap<>();

    /** A later registration under the same id replaces the earlier filter. */
    public static synchronized void registerEnablementFilter(ResourceLocation id, Predicate<String> filter) {
        FILTERS.put(id, filter);
    }

    public static synchronized boolean enabled(String research) {
        // With no filters registered, every key is enabled; the order of the filters only decides
        // which one is asked first.
        for (Predicate<String> filter : FILTERS.values()) if (!filter.test(research)) return false;
        return true;
    }

    /** The entry as this side displays it. */
    public static Optional<ResearchDefinition> getResearch(String key) {
        return ResearchCatalogs.bundled().find(key);
    }

    /** A concealed entry shows once it is complete or its prerequisites are met. */
    public static boolean revealed(String key, Predicate<String> complete, boolean prerequisitesMet) {
        // The complete predicate is asked only when the prerequisites are not met.
        return prerequisitesMet || complete.test(key);
    }
}
