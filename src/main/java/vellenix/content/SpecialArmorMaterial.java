package vellenix.content;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/** The material of the mod's special gear (traveller boots, hover harness): nothing mends it but vis. */
public final class SpecialArmorMaterial implements ArmorMaterial {
    public static final SpecialArmorMaterial INSTANCE = new SpecialArmorMaterial();

    private SpecialArmorMaterial() {}

    /** Each piece sets its own durability. */
    @Override public int m_266425_(ArmorItem.Type type) { return 0; } // getDurabilityForType
    /** The gear is cloth and leather, so its defence, enchantability and sound are leather armour's. */
    @Override public int m_7366_(ArmorItem.Type type) { return switch (type) { case HELMET, BOOTS -> 1; case CHESTPLATE -> 3; case LEGGINGS -> 2; }; } // getDefenseForType
    @Override public int m_6646_() { return 15; } // getEnchantmentValue
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; } // getEquipSound
    /** No item repairs it at an anvil; the Repair enchantment does (RepairableItem). */
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(); } // getRepairIngredient
    @Override public String m_6082_() { return "thaumcraft:special"; } // getName
    @Override public float m_6651_() { return 0; } // getToughness
    @Override public float m_6649_() { return 0; } // getKnockbackResistance
}
