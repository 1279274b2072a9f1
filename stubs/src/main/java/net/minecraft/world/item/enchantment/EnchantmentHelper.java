// Stand-in for Minecraft's EnchantmentHelper (host): reads the enchantments a stack's tag lists.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    private EnchantmentHelper() {}

    /**
     * getEnchantments: each {id, lvl} of the stack's Enchantments list (an enchanted book's StoredEnchantments), in
     * order; unknown ids are skipped and a repeated one keeps its first level.
     */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return enchantments;
        String key = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
        ListTag list = tag.m_128437_(key, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            // Keeps the first level of a repeated id and does not clamp it, where the game's
            // getEnchantments keeps the last one and clamps each level to 0 to 255.
            if (enchantment != null) enchantments.putIfAbsent(enchantment, entry.m_128451_("lvl"));
        }
        return enchantments;
    }

    /** getEnchantmentLevel: the highest level of the enchantment among the entity's items in the enchantment's slots. */
    public static int m_44836_(Enchantment enchantment, LivingEntity entity) {
        int level = 0;
        for (EquipmentSlot slot : enchantment.slots) level = Math.max(level, m_44831_(entity.m_6844_(slot)).getOrDefault(enchantment, 0));
        return level;
    }

    /** setEnchantments: the stack's list (an enchanted book's stored one) becomes exactly these, in order; levels of 0 or less are left out. */
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            if (level <= 0) return;
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", String.valueOf(ForgeRegistries.ENCHANTMENTS.getKey(enchantment)));
            entry.m_128376_("lvl", (short) (int) level);
            list.add(entry);
        });
        String key = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
        if (list.isEmpty()) stack.m_41749_(key);
        else stack.m_41784_().m_128365_(key, list);
    }
}
