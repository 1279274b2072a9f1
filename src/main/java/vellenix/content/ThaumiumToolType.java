package vellenix.content;

import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;

/** The thaumium tools: TC4's thaumium material lasts 400 uses, and vis mends the tools (RepairableItem), in the hotbar too. */
public enum ThaumiumToolType {
    PICKAXE;

    /** The item's registry path, e.g. thaumium_pickaxe. */
    public String path() { return "thaumium_" + name().toLowerCase(Locale.ROOT); }

    Item create() { return new Pickaxe(); }

    /** Speed, damage, mining level and enchantability are iron's; nothing mends it at an anvil. */
    private static final Tier THAUMIUM = new Tier() {
        @Override public int m_6609_() { return 400; } // getUses
        @Override public float m_6624_() { return 6.0F; } // getSpeed
        @Override public float m_6631_() { return 2.0F; } // getAttackDamageBonus
        @Override public int m_6604_() { return 2; } // getLevel
        @Override public int m_6601_() { return 14; } // getEnchantmentValue
        @Override public Ingredient m_6282_() { return Ingredient.m_43929_(); } // getRepairIngredient
    };

    private static final class Pickaxe extends PickaxeItem implements RepairableItem {
        Pickaxe() { super(THAUMIUM, 1, -2.8F, new Item.Properties().m_41503_(400)); }
    }
}
