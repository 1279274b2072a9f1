/*
 * Holds client-side registries that let extensions change how the research screen looks: icon
 * providers and text tokens that rewrite a value step by step, and node underlays and workspace
 * overlays scoped to a category name. icon and text thread one value through every matching entry
 * in entries() order, each step receiving the previous step's output, while drawUnderlay and
 * overlays filter entries by exact category equality.
 */
package thaumcraft.api.client;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchDefinition;

import thaumcraft.api.util.ExtensionRegistry;

public final class ResearchPresentationClient {
    /** State passed to icon providers when choosing the icon of one research entry. */
    public record IconContext(String research, long milliseconds, boolean locked) {}

    /** An icon stack together with the textures laid over it. */
    public record Icon(ResearchDefinition.Stack stack, List<ResourceLocation> overlays) {
        /**
         * List.copyOf throws on a null list or a null element and gives an unmodifiable list, so
         * an Icon's overlays cannot change after construction.
         */
        public Icon { overlays = List.copyOf(overlays); }
    }

    @FunctionalInterface
    public interface IconProvider {
        Icon select(IconContext context, Icon current);
    }

    @FunctionalInterface
    public interface TextToken {
        String patch(String locale, String value);
    }

    private record Text(String key, TextToken token) {}

    private static final ExtensionRegistry<IconProvider> ICONS = new ExtensionRegistry<>();
    private static final ExtensionRegistry<Text> TEXT = new ExtensionRegistry<>();

    /**
     * A research node with the screen position of its centre, as given to underlay providers.
     */
    public record NodeContext(
            ResearchBrowser.Node node,
            int centerX,
            int centerY) {
    }

    @FunctionalInterface
    public interface Pan {
        void panTo(double x, double y, int easeTicks);
    }

    /**
     * @param pan moves the view to the given coordinates over the given number of ticks
     */
    public record OverlayContext(
            int left,
            int top,
            int width,
            int height,
            double centerX,
            double centerY,
            ResearchBrowser.View view,
            Pan pan) {
        public void panTo(double x, double y, int easeTicks) {
            pan.panTo(x, y, easeTicks);
        }
    }

    /** Screen UI drawn by a category over its research workspace. */
    public interface CategoryOverlay {
        void draw(
                GuiGraphics graphics,
                OverlayContext context,
                int mouseX,
                int mouseY);

        /**
         * By default an overlay reports no hit and handles no click, returning false from both.
         */
        default boolean hit(
                OverlayContext context,
                double mouseX,
                double mouseY) {
            return false;
        }

        default boolean click(
                OverlayContext context,
                double mouseX,
                double mouseY,
                int button) {
            return false;
        }
    }

    /**
     * The category is compared with equals on the stored value, so a null category registered here
     * throws NullPointerException when drawUnderlay or overlays filter the entries.
     */
    private record Scoped<T>(String category, T provider) {
    }

    private static final ExtensionRegistry<Scoped<BiConsumer<GuiGraphics, NodeContext>>>
            UNDERLAYS = new ExtensionRegistry<>();
    private static final ExtensionRegistry<Scoped<CategoryOverlay>>
            OVERLAYS = new ExtensionRegistry<>();

    public static void registerNodeUnderlay(
            String id,
            int priority,
            String category,
            BiConsumer<GuiGraphics, NodeContext> draw) {
        UNDERLAYS.register(id, priority, new Scoped<>(category, draw));
    }

    public static void drawUnderlay(
            GuiGraphics graphics,
            String category,
            NodeContext node) {
        // Every underlay whose category equals the given one draws, in entries() order; a null
        // category argument matches nothing.
        for (var entry : UNDERLAYS.entries()) {
            if (entry.value().category().equals(category)) {
                entry.value().provider().accept(graphics, node);
            }
        }
    }

    public static void registerCategoryOverlay(
            String id,
            int priority,
            String category,
            CategoryOverlay overlay) {
        OVERLAYS.register(id, priority, new Scoped<>(category, overlay));
    }

    /**
     * The list comes from Stream.toList, so it is unmodifiable, and it is rebuilt from the
     * registry on every call.
     */
    public static List<CategoryOverlay> overlays(String category) {
        return OVERLAYS.entries().stream()
                .map(ExtensionRegistry.Entry::value)
                .filter(entry -> entry.category().equals(category))
                .map(Scoped::provider)
                .toList();
    }

    private ResearchPresentationClient() {}

    public static void registerIcon(String id, int priority, IconProvider provider) {
        ICONS.register(id, priority, provider);
    }

    public static void registerTextToken(String id, int priority, String key, TextToken token) {
        TEXT.register(id, priority, new Text(key, token));
    }

    public static Icon icon(IconContext context, ResearchDefinition.Stack fallback) {
        // Starts from the fallback with no overlays; each provider receives the icon chosen so far
        // and returns the next, so a provider that wants no change returns current. Example: with
        // providers P then Q, Q sees P's result and Q's return is the final icon. A null return
        // throws NullPointerException.
        Icon result = new Icon(fallback, List.of());
        for (var entry : ICONS.entries()) {
            result = Objects.requireNonNull(entry.value().select(context, result));
        }
        return result;
    }

    public static String text(String locale, String key, String value) {
        // Only tokens registered for an equal key run, each patching the output of the previous
        // one; with no match the value comes back unchanged. A token registered with a null key
        // throws here when equals is called on it.
        for (var entry : TEXT.entries()) {
            if (entry.value().key().equals(key)) {
                value = Objects.requireNonNull(entry.value().token().patch(locale, value));
            }
        }
        return value;
    }
}
