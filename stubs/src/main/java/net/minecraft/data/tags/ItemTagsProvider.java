// Stand-in for Minecraft's ItemTagsProvider (host): the item tags provider; the block tags it is given serve only copying, which the mod does not call.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {
    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, String modId, ExistingFileHelper helper) {
        // blockTags is dropped here; the game's provider keeps it for copying block tags.
        super(output, Registries.f_256913_, lookup, item -> ForgeRegistries.ITEMS.getResourceKey(item).orElseThrow(), modId, helper);
    }
}
