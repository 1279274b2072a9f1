/*
 * Fills the InfusionLayout.STABILIZER_ITEMS item tag. It adds the item form of each stabilizer
 * block from TableBlockTags, one Botania flower id per dye color, and Botania's stabilizer tags
 * and pylon ids.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.data.tags.ItemTagsProvider;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.InfusionLayout;

public class MechanismItemTags extends ItemTagsProvider {
    public MechanismItemTags(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup,
                             CompletableFuture<TagsProvider.TagLookup<Block>> blocks, ExistingFileHelper helper) {
        super(output, lookup, blocks, "thaumcraft", helper);
    }

    @Override
    protected void m_6577_(HolderLookup.Provider provider) {
        // A single appender collects every entry below into the same tag.
        IntrinsicHolderTagsProvider.IntrinsicTagAppender<Item> appender = m_206424_(InfusionLayout.STABILIZER_ITEMS);
        // Each stabilizer block is mapped to its item through m_5456_. Blocks whose item equals
        // Items.f_41852_ are dropped, and distinct prevents a duplicate entry when several blocks
        // share one item.
        TableBlockTags.stabilizers().stream()
                .map(Block::m_5456_)
                .filter(item -> item != Items.f_41852_)
                .distinct()
                .forEach(appender::m_255245_);
        // Adds one id per DyeColor value, built as "botania:" + the color's m_41065_ string +
        // "_shiny_flower".
        for (DyeColor color : DyeColor.values()) {
            appender.m_176839_(ResourceLocation.parse("botania:" + color.m_41065_() + "_shiny_flower"));
        }
        TableBlockTags.BOTANIA_STABILIZER_TAGS.forEach(appender::m_176841_);
        TableBlockTags.BOTANIA_PYLONS.forEach(appender::m_176839_);
    }

    @Override
    public String m_6055_() {
        return "Thaumcraft infusion stability item tags";
    }
}
