/*
 * Tests AspectCatalog. Bundled aspects are checked through the registry, then combined and reduced
 * to primals by SUM and MAXIMUM. Catalogs built from small tag lists check alias chains, unknown
 * components and how cyclic definitions are refused or cut off.
 */
package vellenix.aspect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;

class AspectCatalogTest {
    /**
     * Builds an aspect from its tag and component tags; an aspect given no components acts as a
     * primal in these catalogs.
     */
    private static Aspect aspect(String tag, String... components) { return new Aspect(tag, List.of(components), 0); }

    @Test void registryHoldsTheBundledAspectsAndTheCatalogCombinesThem(@TempDir Path world) {
        try (TestServer server = new TestServer(world)) {
            AspectCatalog catalog = TCAspects.catalog();
            assertEquals(6, catalog.primals().size());
            assertEquals(42, catalog.compounds().size());
            assertEquals(catalog.require("vacuos"), TCAspects.REGISTRY.get().getValue(ResourceLocation.parse("thaumcraft:vacuos")));
            // Perditio and aer, in that order, combine to vacuos.
            assertEquals(catalog.require("vacuos"), catalog.combine(catalog.require("perditio"), catalog.require("aer")).orElseThrow());
            assertEquals(catalog.require("potentia"), TCAspects.get(LegacyAspect.ENERGY));
            // metallum = terra + vitreus, vitreus = terra + ordo
            var primals = catalog.toPrimals(new AspectAmounts().add(catalog.require("metallum"), 3), AspectCatalog.Reduction.SUM);
            // SUM with metallum 3: terra 3, plus vitreus 3 giving terra 3 and ordo 3, totals terra
            // 6 and ordo 3.
            assertEquals(Map.of(catalog.require("terra"), 6, catalog.require("ordo"), 3), primals.view());
            var highest = catalog.toPrimals(new AspectAmounts().add(catalog.require("metallum"), 3), AspectCatalog.Reduction.MAXIMUM);
            // MAXIMUM keeps the larger terra count, max(3, 3) = 3, instead of adding the two.
            assertEquals(Map.of(catalog.require("terra"), 3, catalog.require("ordo"), 3), highest.view());
        }
    }

    @Test void aliasesAreFollowedAndMustEndOnAnAspect() {
        var definitions = List.of(aspect("a"), aspect("b"), aspect("ab", "a", "b"));
        // The alias chain old to older to ab is followed to its end.
        AspectCatalog catalog = new AspectCatalog(definitions, false, Map.of("old", "older", "older", "ab"));
        assertEquals(catalog.require("ab"), catalog.find("old").orElseThrow());
        // An aspect tagged old that the catalog does not hold still reduces through its alias to
        // ab, giving a=1 and b=1.
        assertEquals(Map.of(catalog.require("a"), 1, catalog.require("b"), 1),
                catalog.toPrimals(new AspectAmounts().add(new Aspect("old", List.of("a", "b"), 0), 1), AspectCatalog.Reduction.SUM).view());
        // A compound naming a component by its alias still combines from the aspects themselves.
        AspectCatalog renamed = new AspectCatalog(List.of(aspect("a"), aspect("b"), aspect("ab", "first", "b")), false, Map.of("first", "a"));
        assertEquals(renamed.require("ab"), renamed.combine(renamed.require("a"), renamed.require("b")).orElseThrow());
        // An alias loop that never reaches an aspect is refused, as is an alias pointing at an
        // unknown tag.
        assertThrows(IllegalArgumentException.class, () -> new AspectCatalog(definitions, false, Map.of("x", "y", "y", "x")));
        assertThrows(IllegalArgumentException.class, () -> new AspectCatalog(definitions, false, Map.of("x", "missing")));
    }

    @Test void cyclesAreRefusedUnlessAllowedAndThenStopAtTheRepeatedAspect() {
        var cyclic = List.of(aspect("a"), aspect("b", "a", "c"), aspect("c", "a", "b"));
        assertThrows(IllegalArgumentException.class, () -> new AspectCatalog(cyclic));
        // With cycles allowed, b×2 gives a 2 and c 2; c×2 gives a 2 and b 2, and that b stops, so
        // the result is a 4 and b 2.
        AspectCatalog allowed = new AspectCatalog(cyclic, true, Map.of());
        // b -> a, c; c -> a, b; b repeats on its own chain and stays b.
        assertEquals(Map.of(allowed.require("a"), 4, allowed.require("b"), 2),
                allowed.toPrimals(new AspectAmounts().add(allowed.require("b"), 2), AspectCatalog.Reduction.SUM).view());
        // A component tag that names no aspect is refused even when there is no cycle.
        assertThrows(IllegalArgumentException.class, () -> new AspectCatalog(List.of(aspect("b"), aspect("a", "b", "missing"))));
    }
}
