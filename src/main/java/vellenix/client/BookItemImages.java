/*
 * Turns a research text picture into an item id for a widget when three checks pass: the crop is
 * square at the texture's origin, the lower-cased texture path matches ICON, and the Forge item
 * registry holds the id built from it. Any failed check returns empty, so the caller keeps the
 * picture.
 */
package vellenix.client;

import com.google.gson.JsonArray;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.research.ResearchText;

/**
 * Legacy research text drew items as pictures of their icon textures. A picture that shows a
 * whole item or block icon (a square crop from the texture's corner) of an item still registered
 * under the icon's name becomes an item widget, which renders the real item and its tooltip.
 */
public final class BookItemImages {
    /** "ns:textures/items/name.png", also the modern singular folders and blocks. */
    private static final Pattern ICON = Pattern.compile("([a-z0-9_.-]+):textures/(?:items?|blocks?)/([a-z0-9_./-]+)\\.png");

    private BookItemImages() {
    }

    /** The item ids for the widget's "items", or empty to keep the picture. */
    public static Optional<JsonArray> find(ResearchText.Picture picture) {
        // For example a 16 by 16 crop at u 0, v 0 passes, while one at u 16 or a 16 by 8 crop does
        // not.
        if (picture.u() != 0 || picture.v() != 0 || picture.width() != picture.height()) return Optional.empty();
        Matcher icon = ICON.matcher(picture.texture().toLowerCase(Locale.ROOT));
        if (!icon.matches()) return Optional.empty();
        // Subfolders stay in the path: ns:textures/items/tools/wand.png gives ns:tools/wand.
        ResourceLocation id = ResourceLocation.m_135820_(icon.group(1) + ":" + icon.group(2));
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return Optional.empty();
        JsonArray items = new JsonArray();
        items.add(id.toString());
        return Optional.of(items);
    }
}
