// Stand-in for Minecraft's PlacedFeature (host): a configured feature with where it is placed; the stand-in keeps which feature it places.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.resources.ResourceLocation;

public class PlacedFeature {
    /**
     * Placement modifiers are not kept, unlike the game's record.
     */
    private final ResourceLocation feature;

    /** Host side: read from the JSON's "feature" field. */
    public PlacedFeature(ResourceLocation feature) { this.feature = feature; }

    @Override public String toString() { return "PlacedFeature[" + feature + "]"; }
}
