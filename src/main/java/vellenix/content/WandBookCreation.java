/*
 * Names one block tag in the thaumcraft namespace, wand_bookshelves; data, not code, decides which
 * blocks belong to it, and the private constructor stops the class from being instantiated.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** A wand used on a bookshelf turns it into a Thaumonomicon; these are the blocks that count as bookshelves. */
public final class WandBookCreation {
    public static final TagKey<Block> BOOKSHELVES = BlockTags.create(ResourceLocation.parse("thaumcraft:wand_bookshelves"));

    private WandBookCreation() {}
}
