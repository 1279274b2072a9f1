package vellenix.content;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.IRepairable;

/** The mod's items that the Repair enchantment mends with vis; the data generator tags each one. */
public interface RepairableItem extends IRepairable {
    /** Asked before each vis repair, with the repairing player and the repair level; false skips it. */
    default boolean beforeVisRepair(ItemStack stack, Player player, int level) { return true; }
}
