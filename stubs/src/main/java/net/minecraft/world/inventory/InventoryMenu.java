// Stand-in for Minecraft's InventoryMenu (host): the menu of a player's own inventory, open whenever no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class InventoryMenu extends AbstractContainerMenu {
    public static final net.minecraft.resources.ResourceLocation f_39692_ = new net.minecraft.resources.ResourceLocation("textures/atlas/blocks.png"); // BLOCK_ATLAS
    /**
     * No slots are added, unlike the game's InventoryMenu, which builds the crafting, armour,
     * inventory and offhand slots.
     */
    public InventoryMenu(Inventory inventory, boolean active, Player owner) { super(null, 0); }

    /** The player's own inventory is always usable. */
    @Override public boolean m_6875_(Player player) { return true; } // stillValid
}
