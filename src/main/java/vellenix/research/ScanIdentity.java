/*
 * Produces the key a scanned item's scan is stored under, taking the first of several sources that
 * applies; the one-argument form reads through the server's aspect access.
 */
package vellenix.research;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.PotionAspects;

import thaumcraft.api.aspects.ItemAspectProviders;

/**
 * The string a scanned item is remembered by. Stacks that resolve alike share it, so scanning one
 * counts for all of them.
 */
public final class ScanIdentity {
    private ScanIdentity() {}

    public static String item(ItemStack stack) {
        return item(stack, ItemAspectAccess.SERVER);
    }

    /**
     * In order: an extension's identity; the modern potion identity for potions with no legacy
     * key; the legacy scan hash in decimal, as TC4 stored scans; else "modern:item:" plus the id.
     */
    public static String item(ItemStack stack, ItemAspectAccess access) {
        Optional<String> provided = ItemAspectProviders.scanIdentity(stack);
        if (provided.isPresent()) return provided.get();
        // A modern potion that does have a legacy key falls through and is stored by the legacy
        // hash, like a legacy potion.
        if (PotionAspects.isModernPotionItem(stack) && access.potionKey(stack).isEmpty()) return PotionAspects.modernIdentity(stack);
        OptionalInt hash = ItemStackAspects.scanHash(stack, access);
        // The decimal form keeps a minus sign for a negative hash, and being digits only it cannot
        // equal a key starting with "modern:item:".
        if (hash.isPresent()) return Integer.toString(hash.getAsInt());
        // The last resort names the item only by its registry key, so every stack of that item
        // shares one key whatever data it carries.
        return "modern:item:" + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }
}
