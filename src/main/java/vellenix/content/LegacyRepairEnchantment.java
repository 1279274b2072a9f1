/*
 * Sets up the Repair kind of LegacyEnchantment for any breakable item in every equipment slot. It
 * declares the two item tags that decide which items vis may mend, and it bars combining Repair
 * with the enchantment compared in m_5975_. eligible is the shared first check: it tells whether a
 * stack may be mended at all.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;

import thaumcraft.api.IRepairable;

/**
 * Repair: the gear mends itself with primal vis (VisRepair, DeviceVisRepair, ArcaneBoreRepair). Only
 * items in thaumcraft:vis_repairable, or addon items that are IRepairable, are mended; those also in
 * thaumcraft:vis_repairable_hotbar are mended from the hotbar too.
 */
public class LegacyRepairEnchantment extends LegacyEnchantment {
    public static final TagKey<Item> REPAIRABLE = ItemTags.create(ResourceLocation.parse("thaumcraft:vis_repairable"));
    public static final TagKey<Item> HOTBAR = ItemTags.create(ResourceLocation.parse("thaumcraft:vis_repairable_hotbar"));

    public LegacyRepairEnchantment() {
        // EquipmentSlot.values() lists every slot, so no slot is left out.
        super(LegacyEnchantmentRules.Kind.REPAIR, EnchantmentCategory.BREAKABLE, EquipmentSlot.values());
    }

    /** Vis repair and Mending both mend the item, so they exclude each other. */
    @Override protected boolean m_5975_(Enchantment other) { return super.m_5975_(other) && other != Enchantments.f_44962_; } // checkCompatibility

    /** Whether vis may mend the stack at all (its damage and enchantment are checked by the callers). */
    public static boolean eligible(ItemStack stack) {
        // An empty stack is never eligible. Otherwise tag membership or the IRepairable interface
        // is enough, so addon items need no tag. The hotbar tag is not checked here.
        return !stack.m_41619_() && (stack.m_204117_(REPAIRABLE) || stack.m_41720_() instanceof IRepairable);
    }
}
