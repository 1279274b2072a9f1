/*
 * Keeps one process-wide table from item to crafting warp, which addons fill through addWarpToItem
 * and crafting code reads through craftingWarp. The key is the stack's item alone, so count and
 * tag are ignored and every stack of that item shares one amount.
 */
package thaumcraft.api;

import java.util.Map;
import java.util.OptionalInt;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Item data addons give the mod, as TC4's API did: the warp a crafted item costs its crafter.
 */
public final class ThaumcraftApi {
    /**
     * A ConcurrentHashMap, so registration and lookup may run on different threads without a lock;
     * nothing in this class removes an entry.
     */
    private static final Map<Item, Integer> CRAFTING_WARP = new ConcurrentHashMap<>();

    private ThaumcraftApi() {
    }

    /**
     * Crafting the item gives this much sticky warp; 0 takes away the mod's own amount. A later
     * call for the same item replaces the earlier one.
     */
    public static void addWarpToItem(ItemStack craftResult, int amount) {
        if (craftResult.m_41619_()) throw new IllegalArgumentException("Crafting warp needs an item");
        if (amount < 0) throw new IllegalArgumentException("Crafting warp cannot be negative: " + amount);
        CRAFTING_WARP.put(craftResult.m_41720_(), amount);
    }

    /** The warp an addon gave the output's item, or empty when none did. */
    public static OptionalInt craftingWarp(ItemStack output) {
        // When m_41619_ holds, the lookup is skipped and the answer is empty; a stored 0 still
        // gives OptionalInt.of(0), which keeps an addon's zero apart from no entry.
        Integer amount = output.m_41619_() ? null : CRAFTING_WARP.get(output.m_41720_());
        return amount == null ? OptionalInt.empty() : OptionalInt.of(amount);
    }
}
