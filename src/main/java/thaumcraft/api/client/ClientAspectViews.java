/*
 * Client-side shortcuts over AspectViews and the aspect catalog: appearance and textures pass
 * straight through, and visibility is checked against ClientKnowledge's presentation reader,
 * fetched on every call so it reflects the latest synchronized knowledge.
 */
package thaumcraft.api.client;

import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.client.ClientKnowledge;

import thaumcraft.api.aspects.AspectViews;

/** Aspect appearance and visibility for the local player, read from the last synchronized knowledge. */
public final class ClientAspectViews {
    private ClientAspectViews() {}

    public static AspectViews.Appearance view(Aspect aspect) { return AspectViews.display(aspect); }

    /** Every primal of the current catalog, in catalog order, so the six base primals come first. */
    public static Iterable<Aspect> primals() { return TCAspects.catalog().primals(); }

    /** Safe off the client thread: the reader is an immutable snapshot. */
    public static boolean visible(String tag) { return AspectViews.visible(ClientKnowledge.presentationReader(), tag); }

    /**
     * Gives the same path as AspectViews.texture, so both sides resolve a tag's icon alike.
     */
    public static ResourceLocation texture(String tag) { return AspectViews.texture(tag); }
}
