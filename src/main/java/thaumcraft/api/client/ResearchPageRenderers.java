/*
 * Keeps a registry from renderer id to factory. The book reader calls create with a CUSTOM page's
 * renderer id and its JSON and gets a new Renderer built from that page, or empty when nothing is
 * registered. Registration and lookup share a ConcurrentHashMap, so they may run on different
 * threads.
 */
package thaumcraft.api.client;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import vellenix.client.ResearchReaderScreen;

/**
 * Book pages drawn by code rather than by the book's own page types. A page of type CUSTOM names
 * its renderer in "renderer"; the renderer is made from the page's JSON, so its other fields are
 * the renderer's parameters.
 */
public final class ResearchPageRenderers {
    /** A page renderer; it draws into the page's bounds and may take clicks there. */
    public interface Renderer {
        void render(Context context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

        /** True when the click was used, so the reader does nothing else with it. */
        boolean mouseClicked(Context context, double x, double y, int button);
    }

    /** The page's area on the screen. */
    public record Bounds(int x, int y, int width, int height) {}

    /** The reader showing the page, and where on it the page lies. */
    public record Context(ResearchReaderScreen screen, Bounds bounds) {}

    /**
     * One factory per id, never replaced or removed in this class, so the first registration
     * stays.
     */
    private static final Map<ResourceLocation, Function<JsonObject, ? extends Renderer>> FACTORIES = new ConcurrentHashMap<>();

    private ResearchPageRenderers() {}

    /** One factory an id; a second registration under the same id is a mistake and throws. */
    public static void register(ResourceLocation id, Function<JsonObject, ? extends Renderer> factory) {
        Objects.requireNonNull(factory);
        // putIfAbsent checks and inserts in one atomic step, so of two racing registrations only
        // one succeeds.
        if (FACTORIES.putIfAbsent(id, factory) != null)
            throw new IllegalStateException("Research page renderer " + id + " is already registered");
    }

    /** Empty when no renderer is registered under the id, as when the mod providing it is absent. */
    public static Optional<Renderer> create(ResourceLocation id, JsonObject page) {
        var factory = FACTORIES.get(id);
        // The factory runs on every call, so each page gets its own renderer; what the factory
        // throws passes to the caller, and a null it returns makes Optional.of throw.
        return factory == null ? Optional.empty() : Optional.of(factory.apply(page));
    }
}
