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
    public static final Item f_42583_ = register("rotten_flesh", new Item(new Item.Properties()));
    public static final Item f_42516_ = register("paper", new Item(new Item.Properties()));
    public static final Item f_42573_ = register("filled_map", new MapItem(new Item.Properties()));
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("lingering_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42738_ = register("tipped_arrow", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42718_ = register("suspicious_stew", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42688_ = register("firework_rocket", new Item(new Item.Properties()));
    public static final Item f_42689_ = register("firework_star", new Item(new Item.Properties()));
    public static final Item f_220219_ = register("goat_horn", new Item(new Item.Properties().m_41487_(1)));
    public static final Item STICK = register("stick", new Item(new Item.Properties())); // official name, as ArcaneRecipe uses it
    /** Named by the furnace recipes the mod ships (raw iron smelts into an iron ingot, with nuggets as the infernal furnace's bonus). */
    public static final Item RAW_IRON = register("raw_iron", new Item(new Item.Properties()));
    public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
    public static final Item f_42404_ = register("wheat_seeds", new BlockItem(net.minecraft.world.level.block.Blocks.f_50092_, new Item.Properties())); // WHEAT_SEEDS
    public static final Item f_42405_ = register("wheat", new Item(new Item.Properties())); // WHEAT
    public static final Item f_42533_ = register("cocoa_beans", new BlockItem(net.minecraft.world.level.block.Blocks.f_50262_, new Item.Properties())); // COCOA_BEANS

    private Items() {}

    private static Item register(String id, Item item) { return ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).register(new ResourceLocation(id), item); }
}
