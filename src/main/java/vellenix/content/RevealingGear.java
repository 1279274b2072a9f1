/*
 * Checks whether a player has the goggles on. The vanilla head armour slot is checked first; then,
 * only when curios is true, every slot of the player's head curio handler.
 */
package vellenix.content;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

/** What a player wears that lets them see aura nodes: the goggles of revealing. */
public final class RevealingGear {
    private RevealingGear() {}

    /**
     * Whether the player wears the goggles on the head; with curios, the goggles in the head curio
     * slot count as well.
     */
    public static boolean visible(Player player, boolean curios) {
        if (reveals(player.m_6844_(EquipmentSlot.HEAD))) return true;
        // A player with no curios inventory or no head handler counts as not wearing them there.
        return curios && CuriosApi.getCuriosInventory(player).resolve()
                .flatMap(inventory -> inventory.getStacksHandler("head"))
                .map(handler -> {
                    for (int slot = 0; slot < handler.getStacks().getSlots(); slot++)
                        if (reveals(handler.getStacks().getStackInSlot(slot))) return true;
                    return false;
                }).orElse(false);
    }

    private static boolean reveals(ItemStack stack) { return stack.m_150930_(TCItems.GOGGLES.get()); }
}
