/*
 * Decides whether two items count as interchangeable in legacy crafting by sharing a tag from a
 * fixed category list. Each item's membership is computed once into a BitSet indexed by category
 * position and cached. A tag reload replaces the cache and bumps tagEpoch so holders of derived
 * data can notice staleness. matches compares the two cached sets.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class LegacyCraftingCategories {
    public record Category(TagKey<Item> tag, List<ResourceLocation> members) { }

    /**
     * Built once at class load; list order fixes each category's bit index.
     */
    private static final List<Category> CATEGORIES = create();

    /**
     * Volatile so a replaced map is seen across threads; concurrent so computeIfAbsent is safe
     * under parallel lookups.
     */
    private static volatile Map<Item, BitSet> ITEM_BITS = new ConcurrentHashMap<>();
    private static volatile int tagEpoch = 1;

    private LegacyCraftingCategories() { }

    @SubscribeEvent
    public static void tagsUpdated(TagsUpdatedEvent event) {
        // Swapped rather than cleared, so a lookup still holding the old map finishes against it.
        ITEM_BITS = new ConcurrentHashMap<>();
        tagEpoch++;
    }

    static int tagEpoch() { return tagEpoch; }

    /**
     * Bit i is set when a probe stack of the item has CATEGORIES.get(i)'s tag; an item only in
     * forge:glass gets one bit.
     */
    static BitSet bitsFor(net.minecraft.world.item.Item item) {
        return ITEM_BITS.computeIfAbsent(item, i -> {
            net.minecraft.world.item.ItemStack probe = new net.minecraft.world.item.ItemStack(i);
            BitSet bits = new BitSet(CATEGORIES.size());
            for (int idx = 0; idx < CATEGORIES.size(); idx++) {
                if (probe.m_204117_(CATEGORIES.get(idx).tag())) bits.set(idx);
            }
            return bits;
        });
    }

    public static List<Category> categories() { return CATEGORIES; }

    public static boolean matches(ItemStack offered, ItemStack expected) {
        if (offered.m_41619_() || expected.m_41619_()) return false;
        BitSet offeredBits = bitsFor(offered.m_41720_());
        // An item in no category never matches, not even itself.
        if (offeredBits.isEmpty()) return false;
        return offeredBits.intersects(bitsFor(expected.m_41720_()));
    }

    private static List<Category> create() {
        ArrayList<Category> result = new ArrayList<>();
        // Each category's members list is empty; membership comes only from tags.
        for (String tag : List.of(
                "minecraft:logs", "minecraft:planks", "minecraft:wooden_slabs",
                "minecraft:wooden_stairs", "minecraft:saplings", "minecraft:leaves",
                "minecraft:music_discs", "forge:rods/wooden", "forge:dyes",
                "forge:glass", "forge:glass_panes", "forge:sand",
                "forge:sandstone", "forge:ingots/brick", "forge:ingots/nether_brick",
                "forge:gems/diamond", "forge:gems/emerald", "forge:gems/quartz",
                "forge:gems/lapis", "forge:dusts/redstone", "forge:dusts/glowstone",
                "forge:slimeballs", "forge:storage_blocks/glowstone",
                "forge:crops/wheat", "forge:crops/potato", "forge:crops/carrot",
                "forge:stone", "forge:cobblestone")) {
            add(result, tag);
        }

        for (String material : List.of(
                "gold", "iron", "lapis", "diamond", "redstone", "emerald", "quartz", "coal", "copper")) {
            add(result, "forge:ores/" + material);
            add(result, "forge:storage_blocks/" + material);
        }
        for (String material : List.of("iron", "gold", "copper")) {
            add(result, "forge:ingots/" + material);
            add(result, "forge:nuggets/" + material);
        }
        for (ShardType type : ShardType.values()) {
            // BALANCED has no shard tag.
            if (type != ShardType.BALANCED) add(result, "forge:shards/" + type.material());
        }
        for (MaterialType type : MaterialType.values())
            for (String tag : type.tags()) add(result, tag);
        for (NuggetType type : NuggetType.values())
            type.tag().ifPresent(tag -> add(result, tag));
        for (ClusterType type : ClusterType.values())
            add(result, type.tag());
        // Eight legacy ore indices, 0 through 7.
        for (int ore = 0; ore < 8; ore++)
            add(result, LegacyOreBlock.tag(ore));

        return List.copyOf(result);
    }

    private static void add(List<Category> result, String tag) {
        TagKey<Item> key = ItemTags.create(ResourceLocation.parse(tag));
        // Repeats are dropped, so a tag also produced by the type enums keeps its first position.
        if (result.stream().noneMatch(c -> c.tag().equals(key)))
            result.add(new Category(key, List.of()));
    }
}
