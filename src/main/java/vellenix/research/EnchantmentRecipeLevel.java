/*
 * Packs one level step of a recipe into a single id and parses it back, treating the last
 * "/levels/<before>/<after>" tail of the path as the step, so parse(level.id()) gives back an
 * equal record.
 */
package vellenix.research;

import net.minecraft.resources.ResourceLocation;

/**
 * One level step of an infusion enchantment recipe, written as the recipe id followed by
 * "/levels/<before>/<after>", for example "thaumcraft:infusion_enchantment/repair/levels/0/1"
 * (the recipe viewer reads the two levels back from that tail).
 */
public record EnchantmentRecipeLevel(ResourceLocation recipe, int before, int after) {
    private static final String LEVELS = "/levels/";

    /** Null when the id has no level step, or the step does not go up from a level of at least 0. */
    public static EnchantmentRecipeLevel parse(ResourceLocation id) {
        String path = id.m_135815_();
        // The last marker is used, so a recipe path that itself contains "/levels/" stays part of
        // the recipe; marker 0 is rejected because it would leave an empty recipe path.
        int marker = path.lastIndexOf(LEVELS);
        if (marker <= 0) return null;
        // The -1 limit keeps trailing empty parts, so "0/1/" splits into three and is rejected.
        String[] levels = path.substring(marker + LEVELS.length()).split("/", -1);
        // At most nine digits always fits an int, so parseInt cannot overflow.
        if (levels.length != 2 || !levels[0].matches("\\d{1,9}") || !levels[1].matches("\\d{1,9}")) return null;
        int before = Integer.parseInt(levels[0]);
        int after = Integer.parseInt(levels[1]);
        // A step such as "2/2" or "3/1" is rejected.
        if (after <= before) return null;
        return new EnchantmentRecipeLevel(ResourceLocation.fromNamespaceAndPath(id.m_135827_(), path.substring(0, marker)), before, after);
    }

    /** The id of this step, the form parse reads. */
    public ResourceLocation id() {
        return ResourceLocation.fromNamespaceAndPath(recipe.m_135827_(), recipe.m_135815_() + LEVELS + before + "/" + after);
    }
}
