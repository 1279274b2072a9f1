// Stand-in for Minecraft's Item (host): an item type, its properties and its registry entry.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Item implements ItemLike {
    /** Each block's item; a BlockItem enters its block here as the item registry takes it. */
    public static final Map<Block, Item> f_41373_ = new HashMap<>(); // BY_BLOCK
    private final Holder.Reference<Item> holder = new Holder.Reference<>((ForgeRegistry<Item>) ForgeRegistries.ITEMS, this);
    private final int maxStackSize;
    private final int maxDamage;

    /** What a crafting grid leaves behind of this item (a bucket for a water bucket), or null. */
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    @Override public Item m_5456_() { return this; }
    public Holder.Reference<Item> m_204114_() { return holder; } // builtInRegistryHolder
    public int m_41459_() { return maxStackSize; } // getMaxStackSize
    public int m_41462_() { return maxDamage; } // getMaxDamage
    public Item m_41469_() { return craftingRemainingItem; } // getCraftingRemainingItem

    /** "item.<namespace>.<path>" from the registry id. */
    public String m_5524_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }

    public String m_5671_(ItemStack stack) { return m_5524_(); } // getDescriptionId

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {} // appendHoverText
    public Rarity m_41460_(ItemStack stack) { return Rarity.COMMON; } // getRarity
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {} // inventoryTick
    /** Forge's hook for client-side item extensions; only a client calls it. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private Item craftingRemainingItem;

        public Properties m_41495_(Item remainder) { // craftRemainder
            craftingRemainingItem = remainder;
            return this;
        }

        /** durability: a wearing item stacks to one, as in the game. */
        public Properties m_41503_(int durability) {
            maxDamage = durability;
            maxStackSize = 1;
            return this;
        }

        public Properties m_41487_(int size) { // stacksTo
            maxStackSize = size;
            return this;
        }
    }
}
