/*
 * Keeps extension registries that the research browser consults for category order, background
 * textures, background layers, atlas bounds, node placement and search. Each lookup walks a
 * registry's entries in the order ExtensionRegistry.entries yields and skips entries for other
 * categories. Every lookup other than search returns from the first matching entry that produces a
 * result, or returns the caller's fallback if none does. Search instead combines providers: it is
 * enabled when any provider says so, and a node must pass every registered filter.
 */
package thaumcraft.api.research;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchCatalog;

import thaumcraft.api.util.ExtensionRegistry;

/** Research browser presentation hooks: category order, backgrounds, layout and search. */
public final class ResearchPresentation {
    private record Order(String category, int rank) {}
    private record Background(String category, Supplier<Optional<String>> texture) {}

    private static final ExtensionRegistry<Order> ORDER = new ExtensionRegistry<>();
    private static final ExtensionRegistry<Background> BACKGROUNDS = new ExtensionRegistry<>();
    private static final ExtensionRegistry<BooleanSupplier> SEARCH = new ExtensionRegistry<>();
    private static final ExtensionRegistry<BiPredicate<String, ResearchBrowser.Node>> SEARCH_FILTERS =
        new ExtensionRegistry<>();

    /**
     * The same id and priority go into both registries, pairing a provider's enable flag with its
     * filter.
     */
    public static void registerSearch(String id, int priority, BooleanSupplier enabled,
                                      BiPredicate<String, ResearchBrowser.Node> include) {
        SEARCH.register(id, priority, enabled);
        SEARCH_FILTERS.register(id, priority, include);
    }

    public static boolean searchEnabled(boolean fallback) {
        // A true fallback skips the providers; with no providers registered, the fallback alone
        // decides.
        return fallback || SEARCH.entries().stream().anyMatch(entry -> entry.value().getAsBoolean());
    }

    public static List<ResearchBrowser.Node> search(String category,
                                                    List<ResearchBrowser.Node> candidates) {
        // A node is kept only if every filter accepts it; with no filters, all candidates pass.
        return candidates.stream()
            .filter(node -> SEARCH_FILTERS.entries().stream().allMatch(entry -> entry.value().test(category, node)))
            .toList();
    }

    /** Position in atlas coordinates. */
    public record Point(int x, int y) {}
    /** Half-open atlas area. */
    public record Bounds(int minX, int minY, int maxXExclusive, int maxYExclusive) {}

    /** Background texture layer of a research category. */
    public record BackgroundLayer(ResourceLocation texture, int width, int height,
                                  /** Positive integral scale from source texture pixels to atlas units. */
                                  int pixelScale, int anchorX, int anchorY, boolean repeatX,
                                  boolean repeatY, Bounds clip) {
        /**
         * Rejects sizes or scale below 1. multiplyExact throws ArithmeticException when the scaled
         * width or height overflows int; for example, width 1,000,000 at scale 4,096 does. The
         * products are only checked, not kept.
         */
        public BackgroundLayer {
            Objects.requireNonNull(texture);
            if (width <= 0 || height <= 0 || pixelScale <= 0) {
                throw new IllegalArgumentException("Invalid layer size");
            }
            Math.multiplyExact(width, pixelScale);
            Math.multiplyExact(height, pixelScale);
        }
    }

    /**
     * Pairs a provider with the category it answers for, so lookups can skip entries for other
     * categories.
     */
    private record Scoped<T>(String category, T provider) {}
    private static final ExtensionRegistry<Scoped<Supplier<List<BackgroundLayer>>>> LAYERS =
        new ExtensionRegistry<>();
    private static final ExtensionRegistry<Scoped<Function<Bounds, Bounds>>> BOUNDS =
        new ExtensionRegistry<>();
    private static final ExtensionRegistry<Scoped<BiFunction<String, Point, Optional<Point>>>> PLACEMENT =
        new ExtensionRegistry<>();

    public static void registerBackgroundLayers(String id, int priority, String category,
                                                Supplier<List<BackgroundLayer>> layers) {
        LAYERS.register(id, priority, new Scoped<>(category, layers));
    }

    public static void registerBounds(String id, int priority, String category,
                                      Function<Bounds, Bounds> bounds) {
        BOUNDS.register(id, priority, new Scoped<>(category, bounds));
    }

    public static void registerPlacement(String id, int priority, String category,
                                         BiFunction<String, Point, Optional<Point>> placement) {
        PLACEMENT.register(id, priority, new Scoped<>(category, placement));
    }

    /**
     * The first provider for this category that returns a non-empty list wins; an empty list lets
     * later providers answer.
     */
    public static List<BackgroundLayer> layers(String category) {
        for (var entry : LAYERS.entries()) {
            if (entry.value().category().equals(category)) {
                List<BackgroundLayer> layers = entry.value().provider().get();
                if (!layers.isEmpty()) return layers;
            }
        }
        return List.of();
    }

    /**
     * The first provider matching the category decides alone: it is given the fallback, and its
     * result is returned as is.
     */
    public static Bounds bounds(String category, Bounds fallback) {
        for (var entry : BOUNDS.entries()) {
            if (entry.value().category().equals(category)) {
                return entry.value().provider().apply(fallback);
            }
        }
        return fallback;
    }

    /**
     * A provider returning an empty Optional defers to the next one; each provider receives the
     * entry key and the fallback point.
     */
    public static Point centre(String category, String key, Point fallback) {
        for (var entry : PLACEMENT.entries()) {
            if (entry.value().category().equals(category)) {
                Optional<Point> point = entry.value().provider().apply(key, fallback);
                if (point.isPresent()) return point.get();
            }
        }
        return fallback;
    }

    private ResearchPresentation() {
    }

    public static void registerCategoryOrder(String id, int priority, String category, int rank) {
        ORDER.register(id, priority, new Order(category, rank));
    }

    public static void registerBackground(String id, int priority, String category,
                                          Supplier<Optional<String>> texture) {
        BACKGROUNDS.register(id, priority, new Background(category, texture));
    }

    /**
     * TUTORIAL always sorts first, and the rest follow by the rank of their first matching order
     * entry, defaulting to 0. Example: A=5, B unregistered and C=-1 give TUTORIAL, C, B, A. The
     * sort is stable, so equal ranks keep input order.
     */
    public static List<ResearchCatalog.Category> order(List<ResearchCatalog.Category> categories) {
        return categories.stream()
            .sorted(Comparator.comparingInt((ResearchCatalog.Category category) ->
                category.key().equals("TUTORIAL") ? 0 : 1)
                .thenComparingInt(category -> {
                    for (var entry : ORDER.entries()) {
                        if (entry.value().category().equals(category.key())) return entry.value().rank();
                    }
                    return 0;
                }))
            .toList();
    }

    /**
     * Providers returning an empty Optional defer to later ones; the fallback is returned when
     * none supplies a texture.
     */
    public static String background(String category, String fallback) {
        for (var entry : BACKGROUNDS.entries()) {
            if (entry.value().category().equals(category)) {
                Optional<String> result = entry.value().texture().get();
                if (result.isPresent()) return result.get();
            }
        }
        return fallback;
    }
}
