// Stand-in for Minecraft's EnchantmentCategory (host): which items an enchantment may go on.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

public enum EnchantmentCategory {
    ARMOR {
        @Override public boolean m_7454_(Item item) { return item instanceof ArmorItem; }
    },
    /** Swords; the stand-in registers none. */
    WEAPON {
        // Always false here; the game's WEAPON accepts any SwordItem.
        @Override public boolean m_7454_(Item item) { return false; }
    },
    /** Anything that wears out. */
    BREAKABLE {
        @Override public boolean m_7454_(Item item) { return item.m_41462_() > 0; }
    };

    public abstract boolean m_7454_(Item item); // canEnchant
}
