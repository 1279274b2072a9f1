package vellenix.data;

import com.google.gson.JsonObject;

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
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.EldritchLootBlock;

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

    public static List<Block> blocks() {
        return EldritchIdentities.all().stream().filter(EldritchIdentities.Identity::block)
                .map(identity -> ForgeRegistries.BLOCKS.getValue(new ResourceLocation("thaumcraft", identity.name()))).toList();
    }

    /** The eldritch objects and the items of the eldritch blocks that have one. */
    public static List<Item> items() {
        List<Item> items = new ArrayList<>();
        for (EldritchIdentities.Identity identity : EldritchIdentities.all()) {
            ResourceLocation id = new ResourceLocation("thaumcraft", identity.name());
            Item item = identity.block() ? ForgeRegistries.BLOCKS.getValue(id).m_5456_() : ForgeRegistries.ITEMS.getValue(id);
            if (item != Items.f_41852_) items.add(item);
        }
        return items;
    }

    @Override public String m_6055_() { return "Thaumcraft eldritch block states and models"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        for (Block block : blocks()) ResourceFiles.block(files, cache, output, helper, block);
        for (Item item : items()) ResourceFiles.item(files, cache, output, helper, item);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /**
     * The eldritch blocks' loot tables. A crate or urn of rarity r gives r + 1 fills of the old
     * dungeon pool (thaumcraft:chests/dungeon) when broken; the other blocks drop themselves.
     */
    public static DataProvider loot(PackOutput output) {
        return new DataProvider() {
            @Override public String m_6055_() { return "Thaumcraft eldritch block loot"; }

            @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
                List<CompletableFuture<?>> files = new ArrayList<>();
                for (Block block : blocks()) {
                    if (!(block instanceof EldritchLootBlock container)) {
                        ResourceFiles.loot(files, cache, output, block);
                        continue;
                    }
                    ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
                    ResourceLocation table = new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
                    JsonObject pool = new JsonObject();
                    pool.addProperty("rolls", container.rarity() + 1);
                    JsonObject fill = ResourceFiles.property("type", "minecraft:loot_table");
                    fill.addProperty("name", LegacyDungeonLootProvider.TABLE.toString());
                    pool.add("entries", ResourceFiles.array(fill));
                    JsonObject json = ResourceFiles.property("type", "minecraft:block");
                    json.add("pools", ResourceFiles.array(pool));
                    json.addProperty("random_sequence", table.toString());
                    files.add(DataProvider.m_253162_(cache, json, output.m_245269_(PackOutput.Target.DATA_PACK, "loot_tables").m_245731_(table)));
                }
                return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
            }
        };
    }
}
