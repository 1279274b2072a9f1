/*
 * Holds only the block tag that marks blocks a portable hole must not open; the class cannot be
 * instantiated.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** What the portable hole focus works by: the blocks no portable hole may open, besides the server config's list. */
public final class PortableHoleFocusItem {
    /**
     * The id is under the thaumcraft namespace, so data packs fill the tag there.
     */
    public static final TagKey<Block> BLACKLIST = BlockTags.create(ResourceLocation.parse("thaumcraft:portable_hole_blacklist"));

    private PortableHoleFocusItem() {}
}
