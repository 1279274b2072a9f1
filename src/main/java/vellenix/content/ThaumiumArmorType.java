package vellenix.content;

import java.util.Locale;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * The thaumium armour pieces: TC4's thaumium armour material (durability factor 25, so a helmet
 * lasts 11 x 25 = 275), mended at an anvil with thaumium ingots and by vis (RepairableItem).
 */
public enum ThaumiumArmorType {
    HELMET(ArmorItem.Type.HELMET, 11);

    private static final int DURABILITY_FACTOR = 25;
    private final ArmorItem.Type slot;
    private final int durability;

    ThaumiumArmorType(ArmorItem.Type slot, int durabilityMultiplier) {
        this.slot = slot;
        this.durability = durabilityMultiplier * DURABILITY_FACTOR;
    }

    /** The item's registry path, e.g. thaumium_helmet. */
    public String path() { return "thaumium_" + name().toLowerCase(Locale.ROOT); }

    Item create() { return new Piece(slot, durability); }

    private static final class Piece extends ArmorItem implements RepairableItem {
        /** Defence, enchantability and sound are iron armour's. */
        private static final ArmorMaterial THAUMIUM = new ArmorMaterial() {
            @Override public int m_266425_(ArmorItem.Type type) { for (ThaumiumArmorType piece : values()) if (piece.slot == type) return piece.durability; return 0; } // getDurabilityForType
            @Override public int m_7366_(ArmorItem.Type type) { return switch (type) { case HELMET, BOOTS -> 2; case CHESTPLATE -> 6; case LEGGINGS -> 5; }; } // getDefenseForType
            @Override public int m_6646_() { return 9; } // getEnchantmentValue
            @Override public SoundEvent m_7344_() { return SoundEvents.f_11677_; } // getEquipSound
            @Override public Ingredient m_6230_() { return Ingredient.m_43929_(TCItems.material(MaterialType.THAUMIUM)); } // getRepairIngredient
            @Override public String m_6082_() { return "thaumcraft:thaumium"; } // getName
            @Override public float m_6651_() { return 0; } // getToughness
            @Override public float m_6649_() { return 0; } // getKnockbackResistance
        };

        Piece(ArmorItem.Type slot, int durability) { super(THAUMIUM, slot, new Item.Properties().m_41503_(durability)); }
    }
}
