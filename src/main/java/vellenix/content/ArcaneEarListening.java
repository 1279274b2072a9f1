/*
 * Holds three block tags under the thaumcraft namespace: wood, rock and glass. There is no logic
 * here, and the private constructor keeps the class from being instantiated.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The materials the arcane ear tells a note block's sound by: what the block under the note block is made of. */
public final class ArcaneEarListening {
    public static final TagKey<Block> WOOD = BlockTags.create(ResourceLocation.parse("thaumcraft:arcane_ear_wood"));
    public static final TagKey<Block> ROCK = BlockTags.create(ResourceLocation.parse("thaumcraft:arcane_ear_rock"));
    public static final TagKey<Block> GLASS = BlockTags.create(ResourceLocation.parse("thaumcraft:arcane_ear_glass"));

    private ArcaneEarListening() {}
}
