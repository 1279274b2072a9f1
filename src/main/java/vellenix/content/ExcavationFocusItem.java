/*
 * Holds only the block tag the excavation focus checks; the class cannot be instantiated.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** What the excavation focus works by: the blocks it digs at full speed (TC4's rock and ground materials). */
public final class ExcavationFocusItem {
    /**
     * Looked up by id, so its members come from data files, not code.
     */
    public static final TagKey<Block> FAST_MATERIAL = BlockTags.create(ResourceLocation.parse("thaumcraft:excavation_fast_materials"));

    private ExcavationFocusItem() {}
}
