/*
 * Items implement warp(stack, player) to report their warp, and equipped adds it up over every
 * equipment slot of a server player.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An item that warps whoever wears or holds it; its warp counts toward the warp events' roll while equipped. */
public interface WarpingGear {
    int warp(ItemStack stack, Player player);

    /** The warp of everything the player has in its hands and armour slots, summed in long and capped at Integer.MAX_VALUE. */
    static int equipped(ServerPlayer player) {
        long total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.m_6844_(slot);
            // Negative values count as 0, so a stack reporting -5 cannot cancel another item's
            // warp; items that do not implement this interface add nothing.
            if (stack.m_41720_() instanceof WarpingGear gear) total += Math.max(0, gear.warp(stack, player));
        }
        return (int) Math.min(Integer.MAX_VALUE, total);
    }
}
