// Stand-in for Minecraft's Items (host): the game's items that the mod names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    /**
     * Rotten flesh, like the raw fishes further down, has no food properties here, so unlike in
     * the game it cannot be eaten.
     */
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    public static final Item f_42532_ = register("ink_sac", new Item(new Item.Properties()));
    public static final Item f_42573_ = register("filled_map", new MapItem(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42736_ = register("splash_potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("lingering_potion", new PotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42738_ = register("tipped_arrow", new Item(new Item.Properties()));
    /**
     * Unlike the game's enchanted book, this is a plain item of common rarity rather than
     * uncommon.
     */
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    /**
     * A plain item without food properties here, whereas the game's suspicious stew is eaten.
     */
    public static final Item f_42718_ = register("suspicious_stew", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42688_ = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item f_42689_ = register("firework_star", new Item(new Item.Properties()));
    public static final Item f_220219_ = register("goat_horn", new Item(new Item.Properties().m_41487_(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties())); // official name, as ArcaneRecipe uses it
    /** Named by the furnace recipes the mod ships (raw iron smelts into an iron ingot, with nuggets as the infernal furnace's bonus). */
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42749_ = IRON_NUGGET; // IRON_NUGGET
    /**
     * A plain BlockItem takes its description id from the block, while the game's seeds, like its
     * cocoa beans, keep their own item id.
     */
    public static final Item f_42404_ = register("wheat_seeds", new BlockItem(net.minecraft.world.level.block.Blocks.f_50092_, new Item.Properties())); // WHEAT_SEEDS
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties())); // WHEAT
    public static final Item f_42533_ = register("cocoa_beans", new BlockItem(net.minecraft.world.level.block.Blocks.f_50262_, new Item.Properties())); // COCOA_BEANS
    public static final Item f_41997_ = register("bookshelf", new BlockItem(net.minecraft.world.level.block.Blocks.f_50078_, new Item.Properties())); // BOOKSHELF

    // Items the game tests use: fillers and catch-alls, the traveller boots' infusion components, a tool the vis repair leaves alone, and the items of two blocks.
    public static final Item f_41905_ = register("stone", new Item(new Item.Properties())); // STONE
    public static final Item f_42594_ = register("cobblestone", new Item(new Item.Properties())); // COBBLESTONE
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties())); // EMERALD
    public static final Item f_42402_ = register("feather", new Item(new Item.Properties())); // FEATHER
    public static final Item f_42529_ = register("pufferfish", new Item(new Item.Properties())); // PUFFERFISH
    // The other raw fishes, which the forge:raw_fishes tag names.
    public static final Item f_42526_ = register("cod", new Item(new Item.Properties())); // COD
    public static final Item f_42527_ = register("salmon", new Item(new Item.Properties())); // SALMON
    public static final Item f_42528_ = register("tropical_fish", new Item(new Item.Properties())); // TROPICAL_FISH
    /**
     * A plain Item here, as the chainmail helmet is further down, so using it does not put it on
     * and it gives no armour, unlike the game's boots.
     */
    public static final Item f_42463_ = register("leather_boots", new Item(new Item.Properties().m_41503_(65))); // LEATHER_BOOTS
    public static final Item f_42385_ = register("iron_pickaxe", new Item(new Item.Properties().m_41503_(250))); // IRON_PICKAXE
    public static final Item f_220194_ = register("sculk_catalyst", new BlockItem(net.minecraft.world.level.block.Blocks.f_220857_, new Item.Properties())); // SCULK_CATALYST
    public static final Item f_41952_ = register("brown_mushroom_block", new BlockItem(net.minecraft.world.level.block.Blocks.f_50180_, new Item.Properties())); // BROWN_MUSHROOM_BLOCK

    // The oak set, named only by the mod's data: magical wood copies each shape's aspects from its oak counterpart (explicit.json).
    static {
        register("oak_fence", new BlockItem(net.minecraft.world.level.block.Blocks.f_50132_, new Item.Properties()));
        register("oak_fence_gate", new BlockItem(net.minecraft.world.level.block.Blocks.f_50192_, new Item.Properties()));
        register("oak_door", new DoubleHighBlockItem(net.minecraft.world.level.block.Blocks.f_50154_, new Item.Properties()));
        register("oak_trapdoor", new BlockItem(net.minecraft.world.level.block.Blocks.f_50216_, new Item.Properties()));
        register("oak_button", new BlockItem(net.minecraft.world.level.block.Blocks.f_50251_, new Item.Properties()));
        register("oak_pressure_plate", new BlockItem(net.minecraft.world.level.block.Blocks.f_50167_, new Item.Properties()));
        register("oak_sign", new SignItem(new Item.Properties().m_41487_(16), net.minecraft.world.level.block.Blocks.f_50095_, net.minecraft.world.level.block.Blocks.f_50158_));
        register("oak_hanging_sign", new HangingSignItem(net.minecraft.world.level.block.Blocks.f_244319_, net.minecraft.world.level.block.Blocks.f_244093_, new Item.Properties().m_41487_(16)));
        register("oak_boat", new Item(new Item.Properties().m_41487_(1)));
        register("oak_chest_boat", new Item(new Item.Properties().m_41487_(1)));
    }

    // Equipment named only by /tcdebug item_stack verify: six pieces TC4 knew, which get aspects, and three newer ones, which get none.
    static {
        register("diamond_pickaxe", new Item(new Item.Properties().m_41503_(1561)));
        register("diamond_sword", new Item(new Item.Properties().m_41503_(1561)));
        register("chainmail_helmet", new Item(new Item.Properties().m_41503_(165)));
        register("golden_hoe", new Item(new Item.Properties().m_41503_(32)));
        register("shears", new Item(new Item.Properties().m_41503_(238)));
        register("bow", new Item(new Item.Properties().m_41503_(384)));
        // Unlike the game's netherite sword, this one is not fire-resistant.
        register("netherite_sword", new Item(new Item.Properties().m_41503_(2031)));
        register("trident", new Item(new Item.Properties().m_41503_(250)));
        register("crossbow", new Item(new Item.Properties().m_41503_(465)));
    }

    private Items() {}

    private static Item register(String id, Item item) { return ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation(id), item); }
}
