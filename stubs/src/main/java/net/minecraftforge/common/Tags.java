// Stand-in for Forge's Tags (host): the forge tags the mod names.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/**
 * Forge's Tags holds many more tags; only these exist here.
 */
public class Tags {
    public static class Items {
        public static final TagKey<Item> SEEDS = ItemTags.create(new ResourceLocation("forge", "seeds"));
        public static final TagKey<Item> NUGGETS_IRON = ItemTags.create(new ResourceLocation("forge", "nuggets/iron"));
    }

    public static class Blocks {
        public static final TagKey<net.minecraft.world.level.block.Block> BOOKSHELVES = net.minecraft.tags.BlockTags.create(new ResourceLocation("forge", "bookshelves"));
    }
}
