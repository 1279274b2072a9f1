/*
 * Resolves the eldritch identities against the block and item registries under the thaumcraft
 * namespace and hands the lists to ResourceFiles.assets together with the ExistingFileHelper given
 * at construction. blocks() also backs loot(), so a block filtered out of blocks() loses both its
 * model here and its loot table there. items() is derived from blocks(), so the two always see the
 * same filtered set.
 */
package vellenix.data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Block states and models of the eldritch blocks (EldritchIdentities) and models of their items;
 * loot() writes the blocks' loot tables, where a loot crate or urn spills treasure.
 */
public class EldritchResources implements DataProvider {
    private final PackOutput output;
    private final ExistingFileHelper helper;

    public EldritchResources(PackOutput output, ExistingFileHelper helper) {
        this.output = output;
        this.helper = helper;
    }

    /** The eldritch blocks but the stairs, which the general block provider draws in the game's stair layout. */
    public static List<Block> blocks() {
        // Only block rows are looked up, by id thaumcraft:<name>; the filter after the lookup
        // drops any block that is a StairBlock, whatever its name.
        return EldritchIdentities.all().stream().filter(EldritchIdentities.Identity::block)
                .map(identity -> ForgeRegistries.BLOCKS.getValue(new ResourceLocation("thaumcraft", identity.name())))
                .filter(block -> !(block instanceof StairBlock)).toList();
    }

    /** The eldritch objects and the items of the blocks above that have one. */
    public static List<Item> items() {
        List<Item> items = new ArrayList<>();
        // A block whose item is Items.f_41852_ adds nothing; the others add their item in blocks()
        // order.
        for (Block block : blocks()) if (block.m_5456_() != Items.f_41852_) items.add(block.m_5456_());
        // Item-only rows follow the block items, so eldritch_eye comes last.
        for (EldritchIdentities.Identity identity : EldritchIdentities.all())
            if (!identity.block()) items.add(ForgeRegistries.ITEMS.getValue(new ResourceLocation("thaumcraft", identity.name())));
        return items;
    }

    @Override public String m_6055_() { return "Thaumcraft eldritch block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // Unlike the cleansing, golem and fortress providers, this one passes a real file helper
        // to ResourceFiles.assets.
        return ResourceFiles.assets(cache, output, helper, blocks(), items());
    }

    /**
     * The eldritch blocks' loot tables. A crate or urn of rarity r gives r + 1 fills of the old
     * dungeon pool (thaumcraft:chests/dungeon) when broken; the other blocks drop themselves.
     */
    public static DataProvider loot(PackOutput output) { return ResourceFiles.loot("Thaumcraft eldritch block loot", output, EldritchResources::blocks); }
}
