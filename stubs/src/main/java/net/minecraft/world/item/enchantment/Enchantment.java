// Stand-in for Minecraft's Enchantment (host): an enchantment type, the items it goes on and its levels and costs at the enchanting table.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantment {
    private final EnchantmentCategory category;
    /** Host side: the slots whose items count for the wearer (EnchantmentHelper). */
    final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        // The rarity argument is dropped and there is no getRarity, unlike the game's Enchantment,
        // which keeps it for the enchanting table's weighted pick.
        this.category = category;
        this.slots = slots.clone();
    }

    /** getDescriptionId: enchantment.<namespace>.<path> of its registry id. */
    public String m_44704_() {
        ResourceLocation id = ForgeRegistries.ENCHANTMENTS.getKey(this);
        // An unregistered enchantment gives enchantment.unregistered here, where the game's
        // description id ends in unregistered_sadface.
        return "enchantment." + (id == null ? "unregistered" : id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }

    public int m_6586_() { return 1; } // getMaxLevel
    /** The least enchanting power that can give the level. */
    public int m_6183_(int level) { return 1 + level * 10; } // getMinCost
    public int m_6175_(int level) { return m_6183_(level) + 5; } // getMaxCost

    /** isCompatibleWith: two enchantments go on one item only when each accepts the other. */
    public final boolean m_44695_(Enchantment other) { return m_5975_(other) && other.m_5975_(this); }
    /** checkCompatibility: by default an enchantment excludes only itself. */
    protected boolean m_5975_(Enchantment other) { return this != other; }

    /** Whether the enchantment can go on the stack, by its category. */
    public boolean m_6081_(ItemStack stack) { return category.m_7454_(stack.m_41720_()); } // canEnchant

    /** How often the enchanting table picks an enchantment, by weight. */
    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;

        Rarity(int weight) { this.weight = weight; }

        public int m_44716_() { return weight; } // getWeight
    }
}
