/*
 * Resolves the current research catalog from ResearchDefinitions snapshots, and uses one shared
 * empty catalog while a snapshot is absent. It also builds progression and scan-rule views over
 * the server catalog, with enablement as their filter. Each view is built fresh on every call over
 * whichever snapshot is current then.
 */
package vellenix.research;

import java.util.List;

import vellenix.aspect.TCAspects;

import thaumcraft.api.research.ResearchCategories;

/**
 * The research data in force. catalog() is the server's publication; bundled() is what this side
 * displays (the server's on the server thread, the received one on the client). Before any data
 * is decoded both are an empty catalog, so lookups find nothing instead of failing.
 */
public final class ResearchCatalogs {
    private ResearchCatalogs() {}

    private static ResearchCatalog empty;

    public static ResearchCatalog catalog() {
        ResearchDefinitions.Snapshot snapshot = ResearchDefinitions.server();
        return snapshot == null ? empty() : snapshot.catalog();
    }

    public static ResearchCatalog bundled() {
        ResearchDefinitions.Snapshot snapshot = ResearchDefinitions.display();
        return snapshot == null ? empty() : snapshot.catalog();
    }

    /** An entry is enabled unless a registered enablement filter (pack hiding, addons) rejects its key. */
    public static boolean enabled(ResearchDefinition research) {
        return ResearchCategories.enabled(research.key());
    }

    public static ResearchProgression progression() {
        // The progression works over the catalog current at this call; code that needs later data
        // must call again.
        return new ResearchProgression(catalog(), ResearchCatalogs::enabled);
    }

    /** The scan and completion rules over the server catalog. */
    public static ScanRules rules() {
        return new ScanRules(catalog(), ResearchCatalogs::enabled);
    }

    /**
     * Synchronized so that two threads asking before any data arrives cannot each create a
     * different empty catalog.
     */
    private static synchronized ResearchCatalog empty() {
        // One instance, so identity caches keyed on the catalog stay valid until data arrives.
        if (empty == null) empty = new ResearchCatalog(List.of(), TCAspects.catalog());
        return empty;
    }
}
