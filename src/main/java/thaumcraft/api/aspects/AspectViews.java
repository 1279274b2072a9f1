/*
 * Turns a native aspect or a tag into what a screen needs to draw it, and decides from a Reader
 * snapshot whether a player may see it. display and texture both put a bare tag in the thaumcraft
 * namespace, so the two agree on an aspect's id; visible resolves tags through the current
 * catalog, so an alias counts the same as its target.
 */
package thaumcraft.api.aspects;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.PlayerKnowledge;

/**
 * How an aspect is shown on either side: its name, description, colour and icon, and whether a
 * player's knowledge lets it be shown at all.
 */
public final class AspectViews {
    /**
     * identity is the aspect's registry id. displayName is the Latin name taken from the tag and is
     * never translated; descriptionKey is the lang key of what the aspect means. color is 0xRRGGBB.
     */
    public record Appearance(ResourceLocation identity, String displayName, String descriptionKey, int color, ResourceLocation texture) {}

    /**
     * The known aspect tags of one knowledge snapshot. Immutable, so the client can read it off the
     * client thread.
     */
    public static final class Reader {
        private static final Reader EMPTY = new Reader(Set.of());
        /**
         * Holds the tags of the knowledge's own aspects, which visible compares with
         * catalog-resolved tags, not with aliases.
         */
        private final Set<String> known;

        private Reader(Set<String> known) { this.known = known; }

        /** The reader of a player with no synchronized knowledge: it knows nothing. */
        public static Reader empty() { return EMPTY; }
        public static Reader of(PlayerKnowledge knowledge) {
            // Collects the tags into a new unmodifiable set, so later changes to the knowledge do
            // not show through this reader.
            return new Reader(knowledge.knownAspects().keySet().stream().map(Aspect::tag).collect(Collectors.toUnmodifiableSet()));
        }
    }

    private AspectViews() {}

    /**
     * Bare tags are thaumcraft's own ("aer" is thaumcraft:aer, drawn from
     * thaumcraft:textures/aspects/aer.png); a namespaced tag keeps its namespace, as TCAspects
     * registers it and as the startup scripts place its icon.
     */
    public static Appearance display(Aspect aspect) {
        // Example: "aer" becomes thaumcraft:aer, while "addon:lux" stays addon:lux.
        var identity = ResourceLocation.parse(aspect.tag().contains(":") ? aspect.tag() : "thaumcraft:" + aspect.tag());
        // The display name upper-cases only the first letter of the path ("aer" shows as Aer), and
        // the description key swaps the colon for a dot, so addon:lux gives tc.aspect.addon.lux.
        String path = identity.m_135815_();
        return new Appearance(identity, path.substring(0, 1).toUpperCase(Locale.ROOT) + path.substring(1),
            "tc.aspect." + aspect.tag().replace(':', '.'), aspect.color(), texture(aspect.tag()));
    }

    /** The icon of a tag, whether or not the catalog holds it. */
    public static ResourceLocation texture(String tag) {
        var identity = ResourceLocation.parse(tag.contains(":") ? tag : "thaumcraft:" + tag);
        // Built from the tag alone, so a tag the catalog lacks still gets a path; whether a file
        // exists there is not checked.
        return ResourceLocation.fromNamespaceAndPath(identity.m_135827_(), "textures/aspects/" + identity.m_135815_() + ".png");
    }

    /**
     * An aspect shows once it is known or could be discovered, that is every aspect it is made of
     * is known; a primal is made of nothing, so it always shows. Tags the catalog lacks never show.
     */
    public static boolean visible(Reader reader, String tag) {
        // One catalog reference serves both the lookup and the component resolution, so both
        // answer from the same catalog.
        var catalog = TCAspects.catalog();
        // A component the catalog cannot find maps to empty and so keeps its compound hidden until
        // the compound itself is known.
        var aspect = catalog.find(tag);
        // Components may name an alias, so each one is resolved to the catalog's own tag first.
        return aspect.isPresent() && (reader.known.contains(aspect.get().tag())
            || aspect.get().components().stream().allMatch(component -> catalog.find(component).map(Aspect::tag).filter(reader.known::contains).isPresent()));
    }
}
