/*
 * Holds an aspect's identity data as an immutable record. Its display name, description key and
 * texture are fetched through AspectViews rather than stored.
 */
package vellenix.aspect;

import java.util.List;

import thaumcraft.api.aspects.AspectViews;

/**
 * One aspect: its tag, the two aspects it combines (none for a primal) and its colour. The
 * record's fields are what the addon-definition fingerprint hashes.
 */
public record Aspect(String tag, List<String> components, int color) {
    /**
     * The copy makes components immutable, so the fingerprinted fields cannot change after
     * construction; a null element throws.
     */
    public Aspect { components = List.copyOf(components); }

    public boolean isPrimal() { return components.isEmpty(); }

    /** The Latin name shown for the tag ("Aer" for aer), the same on both sides and never translated. */
    public String displayName() { return AspectViews.display(this).displayName(); }

    /** The lang key of the aspect's description, its meaning in the reader's language. */
    public String descriptionKey() { return AspectViews.display(this).descriptionKey(); }

    /** The aspect's icon texture. */
    public net.minecraft.resources.ResourceLocation texture() { return AspectViews.display(this).texture(); }
}
