/*
 * An enum of armour pieces. Each piece builds its own item, with durability equal to its
 * multiplier times DURABILITY_FACTOR and a registry path taken from its name. create() returns a
 * Piece whose material names the thaumium ingot from TCItems as its repair ingredient.
 */
package vellenix.content;

import java.util.Locale;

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
    /**
     * The armour slot this constant's item fills.
     */
    private final ArmorItem.Type slot;
    /**
     * Already multiplied, so create() passes it straight to the item properties.
     */
    private final int durability;

    ThaumiumArmorType(ArmorItem.Type slot, int durabilityMultiplier) {
        this.slot = slot;
        this.durability = durabilityMultiplier * DURABILITY_FACTOR;
    }

    /** The item's registry path, e.g. thaumium_helmet. */
    public String path() { return "thaumium_" + name().toLowerCase(Locale.ROOT); }

    /**
     * Each call returns a new item instance.
     */
    Item create() { return new Piece(slot, durability); }

    private static final class Piece extends ArmorItem implements RepairableItem {
        /**
         * The ingredient is fetched through TCItems when asked for, not when this class loads.
         */
        private static final ArmorMaterial THAUMIUM = () -> Ingredient.m_43929_(TCItems.material(MaterialType.THAUMIUM));

        Piece(ArmorItem.Type slot, int durability) { super(THAUMIUM, slot, new Item.Properties().m_41503_(durability)); }
    }
}
